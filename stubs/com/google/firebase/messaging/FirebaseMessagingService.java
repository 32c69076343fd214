// Stand-in for Firebase Cloud Messaging (messages come from the FCM server, which is not here): the
// service FCM hands messages to; a run plays FCM by calling onMessageReceived with a RemoteMessage
// it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Not bound to. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}

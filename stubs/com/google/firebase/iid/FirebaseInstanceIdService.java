// Stand-in for Firebase Instance ID (tokens are issued by Firebase's servers, which are not here):
// the service told of a token refresh; nothing refreshes the stand-in token, so a run calls
// onTokenRefresh itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Not bound to. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}

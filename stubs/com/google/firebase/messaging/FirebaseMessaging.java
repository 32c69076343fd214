// Stand-in for Firebase Cloud Messaging (messages go to the FCM server, which is not here): keeps
// every upstream message sent, for a run to read.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private static final List<RemoteMessage> sentMessages = new CopyOnWriteArrayList<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void send(RemoteMessage message) {
        // No recipient is checked; FCM's send throws IllegalArgumentException for a message
        // without one.
        sentMessages.add(message);
    }

    /** Run hook: every message sent, oldest first. */
    public static List<RemoteMessage> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    /** Run hook: forgets the messages sent. */
    public static void reset() {
        sentMessages.clear();
    }
}

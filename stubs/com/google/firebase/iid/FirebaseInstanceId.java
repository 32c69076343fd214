// Stand-in for Firebase Instance ID (tokens are issued by Firebase's servers, which are not here):
// gives a made-up token that lasts until deleteInstanceId.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            // Made at once, so never null; Firebase's getToken returns null until a token is
            // issued.
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /** Nothing is sent anywhere here, so this never fails. */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}

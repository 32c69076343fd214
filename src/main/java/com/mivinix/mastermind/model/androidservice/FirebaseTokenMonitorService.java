/*
 * When Firebase refreshes the instance ID token, clears the stored registration token and starts
 * FirebaseRegistrationService with FORCE_REFRESH set. If the user is signed in, that service then
 * fetches and stores a new token.
 */
package com.mivinix.mastermind.model.androidservice;

import android.content.Intent;

import com.mivinix.mastermind.model.AuthenticationManager;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Detects token refresh events
 */
public class FirebaseTokenMonitorService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseTokenMonitorService";
    public static final String FORCE_REFRESH = "FORCE_REFRESH";

    @Override
    public void onTokenRefresh() {
        AuthenticationManager.getInstance(this).clearFirebaseRegistrationToken();
        Intent intent = new Intent(this, FirebaseRegistrationService.class);
        intent.putExtra(FORCE_REFRESH, true);
        startService(intent);
    }
}

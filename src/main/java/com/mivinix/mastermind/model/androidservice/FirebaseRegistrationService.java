/*
 * Keeps the Firebase registration token held by AuthenticationManager in step with the sign-in
 * state. Each intent, and each authentication state change it listens for, runs
 * handleFirebaseRegistration. When signed out, it deletes the Firebase instance ID and clears the
 * stored token. When signed in with Play services available, it fetches and stores a token if none
 * is stored or a refresh was forced. The service registers itself as a listener on first use and
 * unregisters in onDestroy.
 */
package com.mivinix.mastermind.model.androidservice;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.AuthenticationManager;
import com.mivinix.mastermind.ui.custom.CustomToast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/** Handles Firebase registration asynchronously */
public class FirebaseRegistrationService extends IntentService implements AuthenticationManager.AuthenticationStateChangeListener {

  private String gcmSenderId = null;
  private SharedPreferences sharedPreferences;

  private final static String TAG = "FirebaseRegistrationService";

  private boolean checkedGooglePlayServices;
  private boolean hasGooglePlayServices;
  private AuthenticationManager authManager;

  public FirebaseRegistrationService() {
    super(TAG);
  }

  @Override protected void onHandleIntent(Intent intent) {
    // FirebaseTokenMonitorService sets this extra after a token refresh; when it is absent, the
    // value defaults to false.
    boolean forceRefresh = intent.getBooleanExtra(FirebaseTokenMonitorService.FORCE_REFRESH, false);
    handleFirebaseRegistration(forceRefresh);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if(authManager != null) {
      authManager.unRegisterStateChangeListener(this);
    }
  }

  @Override
  public void onAuthenticationStateChanged(boolean isAuthenticated) {
    // A state change never forces a refresh, so a signed-in user who has a stored token keeps it.
    handleFirebaseRegistration(false);
  }

  private void handleFirebaseRegistration(boolean forceRefresh) {
    // init must run first, because authManager is null until it does.
    init();

    if(!authManager.isAuthenticated()) {
      if(authManager.hasFirebaseRegistrationToken()) {
        try {
          // Delete the Firebase instance ID and its registration token.
          FirebaseInstanceId.getInstance().deleteInstanceId();
        }
        catch(IOException ex) {}
      }
      // The token check is repeated after the delete. The listener is detached around the clear,
      // so a state change raised by clearing cannot call back into this method.
      if(authManager.hasFirebaseRegistrationToken()) {
        authManager.unRegisterStateChangeListener(this);
        authManager.clearFirebaseRegistrationToken();
        authManager.registerStateChangeListener(this);
      }
    }
    else {
      if (!checkPlayServices()) {
        // Without Play services, the user only sees a toast and no token is requested.
        CustomToast.makeText(this,"Google Play services is a requirement for Mastermind.",Toast.LENGTH_LONG).show();
      }
      else if (!authManager.hasFirebaseRegistrationToken() || forceRefresh) {
        register();
      }
    }
  }

  private void init() {
    if (authManager == null) {
      authManager = AuthenticationManager.getInstance(this);
      authManager.registerStateChangeListener(this);
    }
    if (gcmSenderId == null) {
      gcmSenderId = this.getString(R.string.gcm_defaultSenderId);
    }
    if (sharedPreferences == null) {
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }
  }

  private boolean checkPlayServices() {
    // Availability is checked once per service instance and cached in the two flags.
    if (!checkedGooglePlayServices) {
      int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
      hasGooglePlayServices = (resultCode == ConnectionResult.SUCCESS);
      checkedGooglePlayServices = true;
    }
    return hasGooglePlayServices;
  }

  private void register() {
      // The token is stored as returned, with the listener detached around the store in the same
      // way as in the signed-out branch.
      final String registrationToken = FirebaseInstanceId.getInstance().getToken();

      authManager.unRegisterStateChangeListener(this);
      authManager.setFirebaseRegistrationToken(registrationToken);
      authManager.registerStateChangeListener(this);
  }
}

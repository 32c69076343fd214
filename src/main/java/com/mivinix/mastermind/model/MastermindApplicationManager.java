/*
 * Application-wide singleton that creates several of the app's manager singletons and the
 * persisted elements store up front, then watches authentication changes. When the reported
 * authenticated state differs from the last one seen, it starts FirebaseRegistrationService, so
 * the service starts once per transition rather than on every callback.
 */
package com.mivinix.mastermind.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivinix.mastermind.model.androidservice.FirebaseRegistrationService;
import com.mivinix.mastermind.model.db.PersistedElementsDB;

public class MastermindApplicationManager implements AuthenticationManager.AuthenticationStateChangeListener {
    private ContactsManager contactsManager = null;
    private long lastTimeCheckedUsagePermission = 0L;
    private AuthenticationManager authManager;
    private SharedPreferences sharedPreferences;
    private Context context;

    private static final Object lock = new Object();
    private static volatile MastermindApplicationManager INSTANCE = null;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String TAG = MastermindApplicationManager.class.getSimpleName();


    /**
     * Creating this manager also creates the Google services and contacts singletons and the
     * elements store (which keeps the campaign cards), and subscribes to authentication changes.
     */
    private MastermindApplicationManager(Context applicationContext) {
        this.context = applicationContext.getApplicationContext();
        sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(this.context);
        GoogleServicesDataManager.getInstance(context);
        ContactsManager.getInstance(context);
        PersistedElementsDB.getInstance(context);

        authManager = AuthenticationManager.getInstance(context);
        authManager.registerStateChangeListener(this);
    }

    /**
     * Double-checked locking on a volatile field yields one instance; the context passed on later
     * calls is ignored.
     */
    public static MastermindApplicationManager getInstance(Context applicationContext) {
        if(INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new MastermindApplicationManager(applicationContext);
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Starts false, so a first callback reporting true starts the service, while a first callback
     * reporting false does nothing.
     */
    private boolean previousAuthenticationState;


    @Override
    public void onAuthenticationStateChanged(boolean isAuthenticated) {
        if(previousAuthenticationState != isAuthenticated) {
            previousAuthenticationState = isAuthenticated;
            Intent intent = new Intent(context, FirebaseRegistrationService.class);
            context.startService(intent);
        }
    }
}

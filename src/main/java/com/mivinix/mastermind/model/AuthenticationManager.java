/*
 * Holds the sign-in state and tells registered listeners about it. A sign-in is seen through a
 * SharedPreferences change listener on the auth token key, and a sign-out only through
 * forceLogout. Any change to the Firebase token re-sends the current state. Listeners are told
 * once when they register and then on each of those events, always outside the listener lock. A
 * signed-in user's new Firebase token is also pushed to the server through ClientManager.
 */
package com.mivinix.mastermind.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the Mastermind auth token and the Firebase registration token in the default
 * SharedPreferences. Signed in means a Mastermind token is stored.
 */
public class AuthenticationManager {

    public static final String PREF_AUTH_TOKEN = "pref_auth_token";
    public static final String PREF_FIREBASE_REGISTRATION_TOKEN = "pref_firebase_registration_token";

    private static final String TAG = AuthenticationManager.class.getSimpleName();

    private static final Object lock = new Object();
    private static AuthenticationManager INSTANCE = null;

    private final Context context;
    private final SharedPreferences sharedPreferences;
    /**
     * Guarded by synchronizing on the set itself; because it is a set, a listener registered twice
     * is stored and told only once.
     */
    private final Set<AuthenticationStateChangeListener> listeners = new HashSet<>();

    /**
     * Calls no other singleton: the DBs that listen here create this manager from their own
     * constructors.
     */
    private AuthenticationManager(Context context) {
        this.context = context.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Field initializers run before the constructor body, so tokenListener is already set here
        // even though it is declared below.
        sharedPreferences.registerOnSharedPreferenceChangeListener(tokenListener);
    }

    /**
     * A token stored by a sign-in tells the listeners the user is signed in; forceLogout tells
     * them of a sign-out itself. Kept in a field, as SharedPreferences holds its listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener tokenListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    // Removing the token also fires this callback, but isAuthenticated is then
                    // false, so nothing is sent. Changes to the Firebase token key are ignored
                    // here because their setter notifies the listeners itself.
                    if (PREF_AUTH_TOKEN.equals(key) && isAuthenticated()) {
                        notifyListeners(true);
                    }
                }
            };

    public static AuthenticationManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new AuthenticationManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reads the preference on every call, so a token stored or cleared elsewhere counts at once.
     */
    public boolean isAuthenticated() {
        // Null and an empty string both count as signed out.
        return !TextUtils.isEmpty(getMastermindAuthToken());
    }

    public String getMastermindAuthToken() {
        return sharedPreferences.getString(PREF_AUTH_TOKEN, null);
    }

    /**
     * Clears the Mastermind token and tells the listeners the user is signed out.
     */
    public void forceLogout() {
        // commit writes synchronously, so listeners that read isAuthenticated during the
        // notification already see false.
        sharedPreferences.edit().remove(PREF_AUTH_TOKEN).commit();
        notifyListeners(false);
    }

    public boolean hasFirebaseRegistrationToken() {
        return !TextUtils.isEmpty(getFirebaseRegistrationToken());
    }

    public String getFirebaseRegistrationToken() {
        return sharedPreferences.getString(PREF_FIREBASE_REGISTRATION_TOKEN, null);
    }

    /**
     * A null token is stored as none. Listeners are told the current state; a signed-in user's
     * new token is handed to the server, which addresses its FCM messages to it.
     */
    public void setFirebaseRegistrationToken(String token) {
        sharedPreferences.edit().putString(PREF_FIREBASE_REGISTRATION_TOKEN, token).commit();
        // Sent even when the sign-in state did not change, so a signed-in user gets true again
        // after every token update.
        notifyListeners(isAuthenticated());
        if (isAuthenticated() && !TextUtils.isEmpty(token)) {
            ClientManager.getInstance(context).sendClientInfo();
        }
    }

    public void clearFirebaseRegistrationToken() {
        sharedPreferences.edit().remove(PREF_FIREBASE_REGISTRATION_TOKEN).commit();
        // Like setFirebaseRegistrationToken, this notifies with the current sign-in state, but it
        // sends nothing to the server.
        notifyListeners(isAuthenticated());
    }

    /**
     * The new listener is told the current state at once, so that the application manager
     * obtained at boot or start registers a signed-in user with Firebase.
     */
    public void registerStateChangeListener(AuthenticationStateChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        // Called outside the lock, so a slow listener does not block other threads that are
        // registering or notifying.
        listener.onAuthenticationStateChanged(isAuthenticated());
    }

    public void unRegisterStateChangeListener(AuthenticationStateChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners may register or unregister while being told, so a copy is walked.
     */
    private void notifyListeners(boolean isAuthenticated) {
        Set<AuthenticationStateChangeListener> copy;
        synchronized (listeners) {
            copy = new HashSet<>(listeners);
        }
        for (AuthenticationStateChangeListener l : copy) {
            try {
                l.onAuthenticationStateChanged(isAuthenticated);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    public interface AuthenticationStateChangeListener {
        void onAuthenticationStateChanged(boolean isAuthenticated);
    }
}

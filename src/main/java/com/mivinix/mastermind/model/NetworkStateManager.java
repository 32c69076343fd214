package com.mivinix.mastermind.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.net.ConnectivityManagerCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class to handle tracking the state of the user's network.
 * <p><ul>
 * <li>Is the device "Idle" (a state we want to determine ourselves)</li>
 * <li>Does the device have connectivity (a state which Android can inform us of)</li>
 * </ul></p>
 * <p>Amalgamating these two states into one allows the system to more easily determine whether
 * the user's device is in a suitable state for the server to send notifications.</p>
 */
public class NetworkStateManager {

    /**
     * Carries no state; listeners can call isNetworkAvailable to learn the new state.
     */
    public interface NetworkStateChangeListener {
        void onNetworkStateChanged();
    }

    /**
     * Shared by singleton creation and receiver registration and unregistration.
     */
    private static final Object lock = new Object();
    private static final String TAG = NetworkStateManager.class.getSimpleName();

    private static volatile NetworkStateManager INSTANCE = null;

    /**
     * Always the application context, so the long-lived singleton never holds the caller's
     * component.
     */
    private Context context;
    private final ConnectivityManager cm;

    private Set<NetworkStateChangeListener> listeners = new HashSet<>();
    private boolean isIdle = false;
    private boolean captivePortalOpened = false;
    private NetworkConnectivityBroadcastReceiver networkConnectivityBroadcastReceiver;

    /**
     * Private constructor to ensure we're a singleton.
     * @param context The context of the calling component.
     */
    private NetworkStateManager(Context context) {
        // Hang onto the context for later use when stopping/starting to monitor network state.
        this.context = context.getApplicationContext();
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns the singleton instance of this class
     * @param context The context of the calling component.
     * @return The singleton instance of this class.
     */
    public static NetworkStateManager getInstance(Context context) {
        // Later calls return the existing instance and ignore the context passed in.
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkStateManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Used to track whether the device is considered 'idle'.
     * @param isIdle True if the device is in an idle state, false otherwise.
     */
    public void setDeviceIdle(boolean isIdle) {
        this.isIdle = isIdle;
        // Listeners are notified on every call, even when the idle flag did not change.
        notifyListeners();
    }

    /**
     * Utility method to determine whether the device is 'idle' and if Android reports that we have a connection.
     * @return True if the device is not idle and has connectivity, false otherwise.
     */
    public boolean isNetworkAvailable() {
        // Idle wins: when idle, hasConnectivity is not called at all, so no captive portal browser
        // is opened either.
        return !isIdle && hasConnectivity();
    }

    /**
     * Registers a listener with this classes' listener queue to be notified when the network state changes.
     * @param listener The listener which wants to know when the network state changes.
     */
    public void registerListener(NetworkStateChangeListener listener) {
        // A set, so registering the same listener twice keeps one entry and notifies it once.
        listeners.add(listener);
    }

    /**
     * Unregisters a listener from this classes' listener queue.
     * @param listener The listener to unregister.
     */
    public void unregisterListener(NetworkStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Register a BroadcastReceiver to be notified of connectivity changes.
     */
    public void startMonitoringNetworkState() {
        // We don't want to continually register listeners for the network state to change
        if (this.networkConnectivityBroadcastReceiver != null) {
            return;
        }
        // Only start monitoring if someone is listening to us
        if(listeners.size() > 0) {
            synchronized (lock) {
                IntentFilter filter = new IntentFilter (ConnectivityManager.CONNECTIVITY_ACTION);
                // Stored so later starts return early and stopMonitoringNetworkState unregisters
                // this same instance.
                networkConnectivityBroadcastReceiver = new NetworkConnectivityBroadcastReceiver ();
                context.registerReceiver(networkConnectivityBroadcastReceiver, filter);
            }
        }
    }

    /**
     * Stops listening for connectivity changes.
     */
    private void stopMonitoringNetworkState() {
        // Does nothing when no receiver is registered, so a second call unregisters nothing.
        if (this.networkConnectivityBroadcastReceiver != null) {
            synchronized (lock) {
                context.unregisterReceiver(networkConnectivityBroadcastReceiver);
                // Cleared so a later startMonitoringNetworkState can register a fresh receiver.
                networkConnectivityBroadcastReceiver = null;
            }
        }
    }

    /**
     * Uses the current status of the Connectivity Manager to determine whether we are connected to the internet.
     *
     * @return True if the phone is connecting or connected and if the phone is NOT requesting us to login
     *         via a captive portal.
     */
    private boolean hasConnectivity() {

        // Null when no network is active; both checks below treat that as no connectivity.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Check to see if we need to authenticate with a captive portal
        boolean needsAuthentication = (networkInfo != null &&
                networkInfo.getDetailedState() == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK);
        // A captive portal check counts as not connected. The browser is opened once when a check
        // begins, not on every call during it.
        if (needsAuthentication && !captivePortalOpened) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/"));
            // Started from the application context, so the activity needs its own task
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        }
        captivePortalOpened = needsAuthentication;

        // Connecting counts as connected, so a link still being set up already reports available.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting() && !needsAuthentication);
    }

    /**
     * Iterates through this classes list of listeners to notify them about
     * changes in the network state.
     */
    private void notifyListeners() {
        // Iterates a copy so listeners can register or unregister themselves from inside the
        // callback.
        final Set<NetworkStateChangeListener> tempListeners = new HashSet<>(listeners);
        for (NetworkStateChangeListener listener : tempListeners) {
            // An exception from one listener is dropped so the remaining listeners are still
            // notified.
            try {
                listener.onNetworkStateChanged();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Receives connectivity changes from the OS and stops listening to them, if appropriate.
     * @param networkInfo The current state of the users connection.
     */
    private void onNetworkStateChanged(NetworkInfo networkInfo) {
        notifyListeners();
        // Once the network is available again we can stop listening for connectivity changes.
        if (isNetworkAvailable()) {
            // Monitoring only covers the gap until the network is usable; after a later loss
            // startMonitoringNetworkState must be called again.
            stopMonitoringNetworkState();
        }
    }

    /**
     * Broadcast receiver used to handle changes in the state of the users connectivity.
     */
    private class NetworkConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The filter only admits CONNECTIVITY_ACTION; any other action is ignored here.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                NetworkInfo info = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(cm, intent);
                onNetworkStateChanged(info);
            }
        }
    }
}

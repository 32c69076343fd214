/*
 * Runs a bound service that owns a GoogleApiClient with the Awareness API, connected in onCreate
 * and disconnected in onDestroy. Clients bind, get the service object through GoogleApiBinder,
 * register listeners and then call requestLocation, requestPlaces or requestWeather. Each answer
 * is pushed to every listener of its kind rather than returned. Listeners must be registered
 * before a request, since a result reaches only those present when it is delivered.
 */
package com.mivinix.mastermind.model.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

import com.mivinix.mastermind.model.PermissionsManager;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.snapshot.PlacesResult;
import com.google.android.gms.awareness.snapshot.WeatherResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Bound service that answers location, places and weather requests through the registered
 * listeners: the last known location from LocationManager, places and weather from the Awareness
 * snapshot API.
 */
public class GoogleApiService extends Service {
    private static final String TAG = "GoogleApiService";

    /**
     * Tried in this order; the first provider with a last known location wins and the rest are not
     * asked.
     */
    private static final String[] LOCATION_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    public interface GoogleLocationListener {
        public void onLocation(Location location);
    }

    public interface GooglePlacesListener {
        public void onPlaces(PlacesResult placesResult);
    }

    public interface GoogleWeatherListener {
        public void onWeather(WeatherResult weatherResult);
    }

    private final GoogleApiBinder googleApiBinder = new GoogleApiBinder();
    /**
     * Plain sets with no locking; each delivery walks a copy, so a listener may unregister itself
     * from inside its callback.
     */
    private final Set<GoogleLocationListener> locationListeners = new HashSet<>();
    private final Set<GooglePlacesListener> placesListeners = new HashSet<>();
    private final Set<GoogleWeatherListener> weatherListeners = new HashSet<>();
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // connect is asynchronous, and the snapshot requests below use the client without waiting
        // for it to finish.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Awareness.API).build();
        googleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        googleApiClient.disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder object, which hands out this service instance.
        return googleApiBinder;
    }

    public void registerLocationListener(GoogleLocationListener listener) {
        locationListeners.add(listener);
    }

    public void unRegisterLocationListener(GoogleLocationListener listener) {
        locationListeners.remove(listener);
    }

    public void registerPlacesListener(GooglePlacesListener listener) {
        placesListeners.add(listener);
    }

    public void unRegisterPlacesListener(GooglePlacesListener listener) {
        placesListeners.remove(listener);
    }

    public void registerWeatherListener(GoogleWeatherListener listener) {
        weatherListeners.add(listener);
    }

    public void unRegisterWeatherListener(GoogleWeatherListener listener) {
        weatherListeners.remove(listener);
    }

    /**
     * Answers at once, on the calling thread, with the first last known location of the GPS,
     * network and passive providers. Nothing is reported without the fine location permission or
     * without a known location.
     */
    public void requestLocation() {
        // Checked on every call, so a permission granted later takes effect without rebinding.
        if (!PermissionsManager.getInstance(this).isGranted(PermissionsManager.FINE_LOCATION_PERMISSION)) {
            return;
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (String provider : LOCATION_PROVIDERS) {
            try {
                // A provider the device lacks throws IllegalArgumentException, and one without
                // permission throws SecurityException. Both leave location null, so the loop moves
                // on.
                location = locationManager.getLastKnownLocation(provider);
            } catch (IllegalArgumentException | SecurityException e) {
                // A provider the device does not have is skipped.
            }
            if (location != null) {
                // Example: if GPS gives null and network gives a fix, the network fix is reported
                // and the passive provider is never asked.
                break;
            }
        }

        // The fix may be old, since it is the provider's last one rather than a fresh reading.
        if (location != null) {
            for (GoogleLocationListener listener : new HashSet<>(locationListeners)) {
                listener.onLocation(location);
            }
        }
    }

    /**
     * The snapshot arrives later on the main thread; a failed one is not reported.
     */
    public void requestPlaces() {
        Awareness.SnapshotApi.getPlaces(googleApiClient).setResultCallback(new ResultCallback<PlacesResult>() {
            @Override
            public void onResult(PlacesResult placesResult) {
                // A failed status reaches no listener, so callers waiting on places get no answer
                // at all.
                if (placesResult.getStatus().isSuccess()) {
                    for (GooglePlacesListener listener : new HashSet<>(placesListeners)) {
                        listener.onPlaces(placesResult);
                    }
                }
            }
        });
    }

    public void requestWeather() {
        Awareness.SnapshotApi.getWeather(googleApiClient).setResultCallback(new ResultCallback<WeatherResult>() {
            @Override
            public void onResult(WeatherResult weatherResult) {
                // As with places, a failed weather snapshot is dropped without any report.
                if (weatherResult.getStatus().isSuccess()) {
                    for (GoogleWeatherListener listener : new HashSet<>(weatherListeners)) {
                        listener.onWeather(weatherResult);
                    }
                }
            }
        });
    }

    /**
     * Gives in-process clients a reference to the running service.
     */
    public class GoogleApiBinder extends Binder {
        /**
         * Works only for clients in the same process, because the binder returns the service
         * object itself.
         */
        public GoogleApiService getService() {
            return GoogleApiService.this;
        }
    }
}

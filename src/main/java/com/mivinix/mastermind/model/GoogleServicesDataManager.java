/*
 * Binds to GoogleApiService and relays its location, places and weather results to listeners
 * registered here, keeping the last result of each kind for callers that ask later. There is one
 * instance per process: the constructor starts the bind, and once the service connects the inner
 * GoogleServiceConnection subscribes this object to the service and asks for location and weather.
 * Requests made before that connection exists, or after onDestroy, are dropped silently. The
 * getters return null until the first callback of their kind.
 */
package com.mivinix.mastermind.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.mivinix.mastermind.model.androidservice.GoogleApiService;
import com.mivinix.mastermind.model.datatype.WeatherData;
import com.google.android.gms.awareness.snapshot.PlacesResult;
import com.google.android.gms.awareness.snapshot.WeatherResult;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.location.places.PlaceLikelihood;

import java.util.HashSet;
import java.util.List;

public class GoogleServicesDataManager implements GoogleApiService.GoogleLocationListener,
        GoogleApiService.GooglePlacesListener, GoogleApiService.GoogleWeatherListener, ServiceLifecycle {
    private static final Object lock = new Object();
    private static final String TAG = GoogleServicesDataManager.class.getSimpleName();

    /**
     * volatile so a thread reading it outside the lock in getInstance sees a fully built instance.
     */
    private static volatile GoogleServicesDataManager INSTANCE = null;

    private Context context;

    /**
     * A listener registered twice is held, and notified, only once.
     */
    private HashSet<LocationListener> mLocationListeners = new HashSet<>();
    private HashSet<PlacesListener> mPlacesListeners = new HashSet<>();
    private HashSet<WeatherListener> mWeatherListeners = new HashSet<>();
    private GoogleServiceConnection mServiceConnection;

    private WeatherResult lastKnownWeatherResult = null;
    private Location lastKnownLocation = null;
    private PlacesResult lastKnownPlacesResult = null;

    public interface LocationListener {
        public void onLocation(Location response);
    }

    public interface PlacesListener {
        public void onPlaces(List<PlaceLikelihood> placeLikelihoods);
    }

    public interface WeatherListener {
        public void onWeather(WeatherResult response);
    }

    public static GoogleServicesDataManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new GoogleServicesDataManager(context);
                }
            }
        }

        return INSTANCE;
    }

    /**
     * init runs from the constructor, so bindService is requested as soon as the instance exists;
     * the binding itself completes later in onServiceConnected.
     */
    private GoogleServicesDataManager(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * Called by the service. The result is cached before listeners run, so a listener calling
     * getLastKnownLocation already sees the new value.
     */
    @Override
    public void onLocation(Location location) {
        lastKnownLocation = location;
        notifyLocationListeners(location);
    }

    /**
     * Cached the same way, but listeners receive only the place likelihood list, not the whole
     * result.
     */
    @Override
    public void onPlaces(PlacesResult placesResult) {
        lastKnownPlacesResult = placesResult;
        notifyPlacesListeners(placesResult);
    }

    @Override
    public void onWeather(WeatherResult response) {
        lastKnownWeatherResult = response;
        notifyWeatherListeners(response);
    }

    /**
     * Unbinds the service and forgets the instance, so the next getInstance binds a new one.
     */
    @Override
    public void onDestroy() {
        // The connection's references are cleared before unbindService, so request calls that
        // still reach it afterwards find no service and do nothing.
        if (mServiceConnection != null) {
            mServiceConnection.onDestroy();
            context.unbindService(mServiceConnection);
        }
        synchronized (lock) {
            INSTANCE = null;
        }
    }

    /**
     * Forwards to the connection, which does nothing until the service is bound.
     * onServiceConnected then requests location and weather on its own, but not places.
     */
    public void requestLocation() {
        mServiceConnection.requestLocation();
    }

    public void requestPlaces() {
        mServiceConnection.requestPlaces();
    }

    public void requestWeather() {
        mServiceConnection.requestWeather();
    }

    /**
     * A listener already present is not added again, so it is notified once per result.
     */
    public void registerLocationListener(LocationListener listener) {
        if (!mLocationListeners.contains(listener)) {
            mLocationListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(LocationListener listener) {
        mLocationListeners.remove(listener);
    }

    public void registerPlacesListener(PlacesListener listener) {
        if (!mPlacesListeners.contains(listener)) {
            mPlacesListeners.add(listener);
        }
    }

    public void unRegisterPlacesListener(PlacesListener listener) {
        mPlacesListeners.remove(listener);
    }

    public void registerWeatherListener(WeatherListener listener) {
        if (!mWeatherListeners.contains(listener)) {
            mWeatherListeners.add(listener);
        }
    }

    public void unRegisterWeatherListener(WeatherListener listener) {
        mWeatherListeners.remove(listener);
    }

    /**
     * Turns a Weather snapshot into WeatherData with both temperature scales and a text label.
     * Only the first reported condition is used: conditions {RAINY, WINDY} give "Rainy", and an
     * empty array or an unmatched code gives "Unknown". A null weather returns null.
     */
    public WeatherData convertWeatherDatatype(Weather weather) {
        WeatherData weatherData = null;

        if (weather != null) {

            float celsius = weather.getTemperature(Weather.CELSIUS);
            float fahrenheit = weather.getTemperature(Weather.FAHRENHEIT);
            String conditions = "Unknown";

            int condition = -1;
            if (weather.getConditions().length > 0) {
                condition = weather.getConditions()[0];

                switch (condition) {
                    case Weather.CONDITION_CLEAR:
                        conditions = "Clear";
                        break;
                    case Weather.CONDITION_CLOUDY:
                        conditions = "Cloudy";
                        break;
                    case Weather.CONDITION_FOGGY:
                        conditions = "Foggy";
                        break;
                    case Weather.CONDITION_HAZY:
                        conditions = "Hazy";
                        break;
                    case Weather.CONDITION_ICY:
                        conditions = "Icy";
                        break;
                    case Weather.CONDITION_RAINY:
                        conditions = "Rainy";
                        break;
                    case Weather.CONDITION_SNOWY:
                        conditions = "Snowy";
                        break;
                    case Weather.CONDITION_STORMY:
                        conditions = "Stormy";
                        break;
                    case Weather.CONDITION_WINDY:
                        conditions = "Windy";
                        break;
                    case -1:
                    case 0:
                    default:
                        conditions = "Unknown";
                        break;
                }
            }

            weatherData = new WeatherData(celsius, fahrenheit, conditions);
        }

        return weatherData;
    }

    public WeatherResult getLastKnownWeatherResult() {
        return lastKnownWeatherResult;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public PlacesResult getLastKnownPlacesResult() {
        return lastKnownPlacesResult;
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. mServiceConnection is assigned
     * before binding and from the constructor, so the request methods never find it null.
     */
    private void init() {
        mServiceConnection = new GoogleServiceConnection();
        Intent intent = new Intent(context, GoogleApiService.class);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Each listener is wrapped in its own try, so a throwing listener does not stop the rest from
     * being notified. A copy is iterated, so a listener may unregister itself in its callback.
     */
    private void notifyLocationListeners(Location location) {
        for (LocationListener listener: new HashSet<>(mLocationListeners)) {
            try {
                listener.onLocation(location);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same per-listener try and iterated copy as notifyLocationListeners; each listener receives
     * placesResult.getPlaceLikelihoods().
     */
    private void notifyPlacesListeners(PlacesResult placesResult) {
        for (PlacesListener listener: new HashSet<>(mPlacesListeners)) {
            try {
                listener.onPlaces(placesResult.getPlaceLikelihoods());
            } catch (Exception e) {

            }
        }
    }

    private void notifyWeatherListeners(WeatherResult weatherResult) {
        for (WeatherListener listener: new HashSet<>(mWeatherListeners)) {
            try {
                listener.onWeather(weatherResult);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Non-static so it can register the enclosing manager with the service. It holds the bound
     * service only between connect and the manager's onDestroy, and every request method checks
     * for null, so calls made before binding are dropped.
     */
    public class GoogleServiceConnection implements ServiceConnection {
        private GoogleApiService.GoogleApiBinder mGoogleApiBinder;
        private GoogleApiService mGoogleApiService;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another type leaves mGoogleApiBinder as it was, which is null on the
            // first connection, so nothing is registered or requested.
            if (service instanceof GoogleApiService.GoogleApiBinder) {
                mGoogleApiBinder = (GoogleApiService.GoogleApiBinder) service;
            }
            if (mGoogleApiBinder != null) {
                mGoogleApiService = mGoogleApiBinder.getService();
                // The manager subscribes before asking for data, so the first location and weather
                // answers reach onLocation and onWeather.
                mGoogleApiService.registerLocationListener(GoogleServicesDataManager.this);
                mGoogleApiService.registerPlacesListener(GoogleServicesDataManager.this);
                mGoogleApiService.registerWeatherListener(GoogleServicesDataManager.this);
                mGoogleApiService.requestLocation();
                mGoogleApiService.requestWeather();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Undoes the three registrations made in onServiceConnected.
            if (mGoogleApiService != null) {
                mGoogleApiService.unRegisterLocationListener(GoogleServicesDataManager.this);
                mGoogleApiService.unRegisterPlacesListener(GoogleServicesDataManager.this);
                mGoogleApiService.unRegisterWeatherListener(GoogleServicesDataManager.this);
            }
        }

        public void requestLocation() {
            if (mGoogleApiService != null) {
                mGoogleApiService.requestLocation();
            }
        }

        public void requestPlaces() {
            if (mGoogleApiService != null) {
                mGoogleApiService.requestPlaces();
            }
        }

        public void requestWeather() {
            if (mGoogleApiService != null) {
                mGoogleApiService.requestWeather();
            }
        }

        public void onDestroy() {
            mGoogleApiBinder = null;
            mGoogleApiService = null;
        }
    }
}

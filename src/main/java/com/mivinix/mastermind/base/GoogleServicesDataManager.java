package com.mivinix.mastermind.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.mivinix.mastermind.model.androidservice.GoogleApiService;
import com.mivinix.mastermind.model.ServiceLifecycle;
import com.mivinix.mastermind.model.datatype.WeatherData;
import com.google.android.gms.awareness.snapshot.PlacesResult;
import com.google.android.gms.awareness.snapshot.WeatherResult;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.location.places.PlaceLikelihood;

import java.util.HashSet;
import java.util.List;

/**
 * Relays location, places and weather results from GoogleApiService to registered listeners and
 * keeps the last result of each.
 */
public class GoogleServicesDataManager implements GoogleApiService.GoogleLocationListener,
		GoogleApiService.GooglePlacesListener, GoogleApiService.GoogleWeatherListener, ServiceLifecycle {

	private static final Object lock = new Object();

	private static final String TAG = GoogleServicesDataManager.class
			.getSimpleName();
	private static volatile GoogleServicesDataManager INSTANCE = null;
	private GoogleServiceConnection mServiceConnection;
	private HashSet<LocationListener> mLocationListeners = new HashSet<LocationListener>();
	private HashSet<PlacesListener> mPlacesListeners = new HashSet<PlacesListener>();
	private HashSet<WeatherListener> mWeatherListeners = new HashSet<WeatherListener>();
	private WeatherResult lastKnownWeatherResult = null;
	private Location lastKnownLocation = null;
	private PlacesResult lastKnownPlacesResult = null;

	private Context context;

	/**
	 * Binding starts as soon as the instance is created. Results arrive only after
	 * onServiceConnected.
	 */
	private GoogleServicesDataManager(Context context) {
		this.context = context.getApplicationContext();

		init();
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

	public interface LocationListener {
		void onLocation(Location location);
	}

	public interface PlacesListener {
		void onPlaces(List<PlaceLikelihood> places);
	}

	public interface WeatherListener {
		void onWeather(WeatherResult weatherResult);
	}

	@Override
	public void onLocation(Location location) {
		lastKnownLocation = location;
		notifyLocationListeners(location);
	}

	@Override
	public void onPlaces(PlacesResult placeResult) {
		lastKnownPlacesResult = placeResult;
		notifyPlacesListeners(placeResult);
	}

	@Override
	public void onWeather(WeatherResult weatherResult) {
		lastKnownWeatherResult = weatherResult;
		notifyWeatherListeners(weatherResult);
	}

	@Override
	public void onDestroy() {
		if (mServiceConnection != null) {
			mServiceConnection.onDestroy();
			context.unbindService(mServiceConnection);
		}
		synchronized (lock) {
			INSTANCE = null;
		}
	}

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
	 * Listeners are kept in a HashSet, so registering the same listener twice is a no-op.
	 */
	public void registerLocationListener(LocationListener locationListener) {
		if (!mLocationListeners.contains(locationListener)) {
			mLocationListeners.add(locationListener);
		}
	}

	public void unRegisterLocationListener(LocationListener locationListener) {
		mLocationListeners.remove(locationListener);
	}

	public void registerPlacesListener(PlacesListener placesListener) {
		if (!mPlacesListeners.contains(placesListener)) {
			mPlacesListeners.add(placesListener);
		}
	}

	public void unRegisterPlacesListener(PlacesListener placesListener) {
		mPlacesListeners.remove(placesListener);
	}

	public void registerWeatherListener(WeatherListener weatherListener) {
		if (!mWeatherListeners.contains(weatherListener)) {
			mWeatherListeners.add(weatherListener);
		}
	}

	public void unRegisterWeatherListener(WeatherListener weatherListener) {
		mWeatherListeners.remove(weatherListener);
	}

	/**
	 * Returns null for a null Weather. Only the first reported condition is used; an empty array
	 * or an unlisted code gives "Unknown".
	 */
	public WeatherData convertWeatherDatatype(Weather weather) {
		WeatherData data = null;
		if (weather != null) {
			float temperatureC = weather
					.getTemperature(Weather.CELSIUS);
			float temperatureF = weather
					.getTemperature(Weather.FAHRENHEIT);
			int[] conditions = weather.getConditions();
			String condition = "Unknown";
			if (conditions.length > 0) {
				switch (conditions[0]) {
				case Weather.CONDITION_CLEAR:
					condition = "Clear";
					break;

				case Weather.CONDITION_CLOUDY:
					condition = "Cloudy";
					break;

				case Weather.CONDITION_FOGGY:
					condition = "Foggy";
					break;

				case Weather.CONDITION_HAZY:
					condition = "Hazy";
					break;

				case Weather.CONDITION_ICY:
					condition = "Icy";
					break;

				case Weather.CONDITION_RAINY:
					condition = "Rainy";
					break;

				case Weather.CONDITION_SNOWY:
					condition = "Snowy";
					break;

				case Weather.CONDITION_STORMY:
					condition = "Stormy";
					break;

				case Weather.CONDITION_WINDY:
					condition = "Windy";
					break;
				default:
					break;
				}
			}
			data = new WeatherData(temperatureC, temperatureF, condition);
		}
		return data;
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

	private void init() {
		mServiceConnection = new GoogleServiceConnection();
		Intent intent = new Intent(context, GoogleApiService.class);
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public class GoogleServiceConnection implements ServiceConnection {
		private GoogleApiService.GoogleApiBinder mGoogleApiBinder;
		private GoogleApiService mGoogleApiService;

		/**
		 * Requests location and weather on connect. Requests made earlier were dropped because the
		 * service was still null. Places are fetched only on an explicit requestPlaces.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof GoogleApiService.GoogleApiBinder) {
				mGoogleApiBinder = (GoogleApiService.GoogleApiBinder) service;
			}

			if (mGoogleApiBinder != null) {
				mGoogleApiService = mGoogleApiBinder.getService();
				mGoogleApiService
						.registerLocationListener(GoogleServicesDataManager.this);
				mGoogleApiService
						.registerPlacesListener(GoogleServicesDataManager.this);
				mGoogleApiService
						.registerWeatherListener(GoogleServicesDataManager.this);
				mGoogleApiService.requestLocation();
				mGoogleApiService.requestWeather();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Stops callbacks from the service. The service reference is kept, so request calls
			// still reach it.
			if (mGoogleApiService != null) {
				mGoogleApiService
						.unRegisterLocationListener(GoogleServicesDataManager.this);
				mGoogleApiService
						.unRegisterPlacesListener(GoogleServicesDataManager.this);
				mGoogleApiService
						.unRegisterWeatherListener(GoogleServicesDataManager.this);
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

		/**
		 * After this, the request methods do nothing until a new connection is made.
		 */
		public void onDestroy() {
			mGoogleApiBinder = null;
			mGoogleApiService = null;
		}

	}

	private void notifyLocationListeners(Location location) {
		// Each listener is called inside its own try, so one throwing listener does not stop the
		// rest from being notified. A copy is iterated, so a listener may unregister itself.
		for (LocationListener locationListener : new HashSet<LocationListener>(mLocationListeners)) {
			try {
				locationListener.onLocation(location);
			} catch (Exception e) {
			}
		}
	}

	private void notifyPlacesListeners(PlacesResult placesResult) {
		for (PlacesListener placesListener : new HashSet<PlacesListener>(mPlacesListeners)) {
			try {
				// If placesResult is null, getPlaceLikelihoods throws. The catch swallows it, and
				// no listener is notified.
				placesListener.onPlaces(placesResult.getPlaceLikelihoods());
			} catch (Exception e) {
			}
		}
	}

	private void notifyWeatherListeners(WeatherResult weatherResult) {
		for (WeatherListener weatherListener : new HashSet<WeatherListener>(mWeatherListeners)) {
			try {
				weatherListener.onWeather(weatherResult);
			} catch (Exception e) {
			}
		}
	}
}

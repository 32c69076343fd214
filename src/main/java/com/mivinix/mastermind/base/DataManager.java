package com.mivinix.mastermind.base;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.datatype.WeatherData;
import com.mivinix.mastermind.model.utils.ContactUtils;
import com.google.android.gms.awareness.snapshot.WeatherResult;
import com.velvino.common.model.api.User;
import com.velvino.common.utils.SecurityUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Process-wide holder for the signed-in user, server settings, the latest location and weather,
 * and call-tracking state. It also listens to GoogleServicesDataManager for updates.
 */
public class DataManager implements
		GoogleServicesDataManager.LocationListener,
		GoogleServicesDataManager.WeatherListener {

	private static final String TAG = DataManager.class.getSimpleName();

	private final Context context;
	private final SharedPreferences sharedPreferences;

	public static final String PREF_SERVER_URL = "pref_server_url";
	public static final String PREF_ASSISTANT_URL = "pref_assistant_url";
	public static final String PREF_USER = "pref_user";

	public static final String PREF_ANALYTICS_SERVER_URL = "pref_analytics_server_url";
	public static final String PREF_ANALYTICS_SERVER_USER = "pref_analytics_server_user";
	public static final String PREF_ANALYTICS_SERVER_PASSWORD = "pref_analytics_server_password";

	static class Coder {

		static String getCode() {
			byte[] seckeybytes = SecurityUtils
					.createSecretKeyBytes("SECRET_KEY_PLACEHOLDER");
			String code = SecurityUtils.decrypt(seckeybytes,
					"gfuDANDVVdS80QmtipNyWA==");
			return code;
		}
	}

	private static DataManager instance = null;
	private static final Object lock = new Object();
	private final GoogleServicesDataManager googleServicesDataManager;

	private com.velvino.common.model.api.User mmUser;

	private String webViewTemplate;

	private WeatherData weatherData = null;
	private Location location;

	/**
	 * Holds the application context, so the singleton does not keep an Activity alive.
	 */
	private DataManager(Context context) {
		this.context = context.getApplicationContext();
		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		googleServicesDataManager = GoogleServicesDataManager
				.getInstance(context);
		// Listeners are registered before the requests so that any result reaching
		// GoogleServicesDataManager is passed on to this object.
		googleServicesDataManager.registerLocationListener(this);
		googleServicesDataManager.registerWeatherListener(this);

		// If the service is not bound yet, these requests do nothing. The connection issues its
		// own location and weather requests once it binds.
		googleServicesDataManager.requestLocation();
		googleServicesDataManager.requestWeather();

		// These maps are created here because their field declarations further down have no
		// initializer.
		mastermindCalls = new HashMap<String, Boolean>(4);
		nonMastermindCalls = new HashMap<String, Boolean>(4);
	}

	public static DataManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DataManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Parses the stored JSON once and caches it. A missing, empty or unparsable value returns null
	 * and is tried again on the next call.
	 */
	public com.velvino.common.model.api.User getUser() {
		if (mmUser == null) {
			String user = sharedPreferences.getString(PREF_USER, null);
			if (!TextUtils.isEmpty(user)) {
				try {
					mmUser = new com.velvino.common.model.api.User(
							new JSONObject(user));
				} catch (Exception e) {
				}
			}
		}
		return mmUser;
	}

	/**
	 * Loaded once and cached. Every line gets a trailing '\n', so the result ends with a newline
	 * even if the resource does not. On any read error the minimal fallback is cached and the
	 * resource is not read again.
	 */
	public String getWebViewTemplate() {
		if (webViewTemplate == null) {
			try (InputStream is = context.getResources().openRawResource(R.raw.webview_template);
					BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
				StringBuilder sb = new StringBuilder();
				String line;
				while((line = reader.readLine()) != null) {
					sb.append(line);
					sb.append('\n');
				}
				webViewTemplate = sb.toString();
			} catch (Exception e) {
				webViewTemplate = "<html></html>";
			}
		}
		return webViewTemplate;
	}

	public boolean hasUser() {
		return getUser() != null;
	}

	/**
	 * A null user is stored as an empty string, which getUser treats as no user, so hasUser then
	 * returns false.
	 */
	public void setUser(com.velvino.common.model.api.User user) {
		String user_s = "";
		if (user != null) {
			user_s = user.toJSONObject().toString();
		}

		sharedPreferences.edit().putString(PREF_USER, user_s).apply();
		// Clearing the cache and re-reading makes mmUser match exactly what was just persisted.
		mmUser = null;
		getUser();
	}

	public String getServerUrl() {
		return sharedPreferences.getString(PREF_SERVER_URL,
				context.getString(R.string.SERVER_URL_DEFAULT));
	}

	public void setServerUrl(String url) {
		// commit writes synchronously on the calling thread. setUser uses apply instead.
		sharedPreferences.edit().putString(PREF_SERVER_URL, url).commit();
	}

	public String getAssistantUrl() {
		return sharedPreferences.getString(PREF_ASSISTANT_URL,
				context.getString(R.string.ASSISTANT_URL_DEFAULT));
	}

	public void setAssistantUrl(String url) {
		sharedPreferences.edit().putString(PREF_ASSISTANT_URL, url).commit();
	}

	public String getAnalyticsServerUrl() {
		return sharedPreferences.getString(PREF_ANALYTICS_SERVER_URL,
				context.getString(R.string.ANALYTICS_SERVER_URL_DEFAULT));
	}

	public void setAnalyticsServerUrl(String url) {
		sharedPreferences.edit().putString(PREF_ANALYTICS_SERVER_URL, url)
				.commit();
	}

	public String getAnalyticsServerUser() {
		return sharedPreferences.getString(PREF_ANALYTICS_SERVER_USER,
				context.getString(R.string.ANALYTICS_SERVER_URL_DEFAULT_USER));
	}

	public void setAnalyticsServerUser(String user) {
		sharedPreferences.edit().putString(PREF_ANALYTICS_SERVER_USER, user)
				.commit();
	}

	public String getAnalyticsServerPassword() {
		return Coder.getCode();
	}

	public void setAnalyticsServerPassword(String password) {
		sharedPreferences.edit().putString(PREF_ANALYTICS_SERVER_PASSWORD, password)
				.commit();
	}

	/**
	 * Falls back to the last result held by GoogleServicesDataManager when no onWeather callback
	 * has arrived yet. Returns null until some weather is known.
	 */
	public WeatherData getWeatherData() {
		if (weatherData == null) {
			WeatherResult weatherResult = googleServicesDataManager
					.getLastKnownWeatherResult();
			if (weatherResult != null) {
				weatherData = googleServicesDataManager
						.convertWeatherDatatype(weatherResult.getWeather());
			}
		}
		return weatherData;
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public void onLocation(Location location) {
		this.location = location;
	}

	@Override
	public void onWeather(WeatherResult weatherResult) {
		// A null result keeps the previous weatherData rather than clearing it.
		if (weatherResult != null) {
			weatherData = googleServicesDataManager
					.convertWeatherDatatype(weatherResult.getWeather());
		}
	}

	private PendingIntent answerCallIntent;

	public PendingIntent getAnswerCallIntent() {
		return answerCallIntent;
	}

	public void setAnswerCallIntent(PendingIntent answerCallIntent) {
		this.answerCallIntent = answerCallIntent;
	}

	private PendingIntent hangupOrDismissIntent;

	public PendingIntent getHangupOrDismissIntent() {
		return hangupOrDismissIntent;
	}

	public void setHangupOrDismissIntent(PendingIntent hangupOrDismissIntent) {
		this.hangupOrDismissIntent = hangupOrDismissIntent;
	}

	private boolean hasActionablePhonecall = false;

	public void setHasActionablePhonecall(boolean hasIt) {
		this.hasActionablePhonecall = hasIt;
	}

	public boolean hasActionablePhonecall() {
		return this.hasActionablePhonecall;
	}

	/**
	 * Keys are normalized phone numbers. Values record whether Bluetooth A2DP audio was on when
	 * the call was added.
	 */
	private HashMap<String, Boolean> mastermindCalls;
	private HashMap<String, Boolean> nonMastermindCalls;

	/**
	 * Adding the same number again overwrites the stored Bluetooth state.
	 */
	public void addMastermindCall(String phoneNumber) {
		phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
		this.mastermindCalls.put(phoneNumber, isBluetoothAudioConnected());
	}

	public boolean hasMastermindCall(String phoneNumber) {
		phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
		return this.mastermindCalls.containsKey(phoneNumber);
	}

	/**
	 * Check hasMastermindCall first. For an absent number, get returns null, and unboxing it to
	 * boolean throws.
	 */
	public boolean getMastermindCall(String phoneNumber) {
		phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
		return mastermindCalls.get(phoneNumber);
	}

	public void releaseMastermindCall(String phoneNumber) {
		phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
		this.mastermindCalls.remove(phoneNumber);
	}

	public boolean hasMastermindCalls() {
		return !this.mastermindCalls.isEmpty();
	}

	public void addNonMastermindCall(String phoneNumber) {
		phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
		this.nonMastermindCalls.put(phoneNumber, isBluetoothAudioConnected());
	}

	public boolean hasNonMastermindCall(String phoneNumber) {
		phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
		return this.nonMastermindCalls.containsKey(phoneNumber);
	}

	/**
	 * Check hasNonMastermindCall first. For an absent number, get returns null, and unboxing it to
	 * boolean throws.
	 */
	public boolean getNonMastermindCall(String phoneNumber) {
		phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
		return nonMastermindCalls.get(phoneNumber);
	}

	public void releaseNonMastermindCall(String phoneNumber) {
		phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
		this.nonMastermindCalls.remove(phoneNumber);
	}

	public boolean hasNonMastermindCalls() {
		return !this.nonMastermindCalls.isEmpty();
	}

	/**
	 * Reports A2DP (media audio) routing only.
	 */
	public boolean isBluetoothAudioConnected() {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return am.isBluetoothA2dpOn();
	}

	public boolean isHeadsetConnected() {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return am.isWiredHeadsetOn();
	}
}

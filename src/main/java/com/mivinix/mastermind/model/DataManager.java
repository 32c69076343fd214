/*
 * Holds the app's shared model state in one process-wide instance. That state is user settings and
 * server URLs persisted in default SharedPreferences, a cached web view template read from a raw
 * resource, the latest location and weather pushed by GoogleServicesDataManager, and in-memory
 * call bookkeeping. On first creation it subscribes to that manager and asks it for location and
 * weather, so location and weatherData fill in later through the onLocation and onWeather
 * callbacks. Phone-call entries are keyed by normalized number and record whether Bluetooth A2DP
 * audio was on when the call was added.
 */
package com.mivinix.mastermind.model;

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

public class DataManager implements GoogleServicesDataManager.LocationListener, GoogleServicesDataManager.WeatherListener {

    /**
     * Preference keys under which the setters below store values. The getters fall back to string
     * resources only when a key is absent, not when it holds an empty string.
     */
    public static final String PREF_SERVER_URL = "pref_server_url";
    public static final String PREF_ANALYTICS_SERVER_URL = "pref_analytics_server_url";
    public static final String PREF_ANALYTICS_SERVER_USER = "pref_analytics_server_user";
    public static final String PREF_ANALYTICS_SERVER_PASSWORD = "pref_analytics_server_password";
    public static final String PREF_ASSISTANT_URL = "pref_assistant_url";
    public static final String PREF_USER = "pref_user";

    private static final String TAG = "DataManager";

    private static final Object lock = new Object();
    private static DataManager instance;

    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final GoogleServicesDataManager googleServicesDataManager;

    private String webViewTemplate;
    private User mmUser;
    private WeatherData weatherData = null;
    private Location location;
    private boolean hasActionablePhonecall;
    private PendingIntent answerCallIntent;
    private PendingIntent hangupOrDismissIntent;

    /**
     * Keyed by the number after ContactUtils.normalizePhoneNumber. The value is the Bluetooth A2DP
     * state captured when the entry was added. Both maps live only in memory and start empty.
     */
    private HashMap<String, Boolean> mastermindCalls;
    private HashMap<String, Boolean> nonMastermindCalls;

    /**
     * The application context is kept instead of the caller's, so the singleton does not hold on
     * to an activity. The listeners are registered before the requests so that any result those
     * requests produce reaches this object.
     */
    private DataManager(Context context) {
        this.context = context.getApplicationContext();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.googleServicesDataManager = GoogleServicesDataManager.getInstance(context);
        this.googleServicesDataManager.registerLocationListener(this);
        this.googleServicesDataManager.registerWeatherListener(this);
        // If the Google service is not bound yet these two requests do nothing, but the manager's
        // connection requests location and weather itself once it connects.
        this.googleServicesDataManager.requestLocation();
        this.googleServicesDataManager.requestWeather();
        this.mastermindCalls = new HashMap<>(4);
        this.nonMastermindCalls = new HashMap<>(4);
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each building one. Only the first caller's context is ever used.
     */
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
     * Parses the stored JSON once and caches it, so later calls return the cached User until
     * setUser clears it. An absent key or the empty string written by setUser(null) gives null.
     */
    public User getUser() {

        if (mmUser == null) {

            String userSettings = sharedPreferences.getString(PREF_USER, null);
            if (!TextUtils.isEmpty(userSettings)) {

                try {
                    mmUser = new User(new JSONObject(userSettings));
                } catch (Exception e) {
                    // unparseable settings leave the user unset
                }
            }
        }

        return mmUser;
    }

    /**
     * Reads the template once and caches it. readLine strips line endings and each line gets '\n'
     * appended, so a resource "a\r\nb" becomes "a\nb\n". On any failure the fallback markup is
     * cached too, so the resource is not read again.
     */
    public String getWebViewTemplate() {
        if (webViewTemplate == null) {
            try (InputStream is = context.getResources().openRawResource(R.raw.webview_template);
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is)))
            {

                StringBuilder sb = new StringBuilder();
                String line;

                while (( line = bufferedReader.readLine()) != null) {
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
     * Null is stored as an empty string, which getUser treats as no user. apply writes
     * asynchronously but updates the in-memory preferences at once, so clearing mmUser and calling
     * getUser re-reads the value just stored and refreshes the cache.
     */
    public void setUser(User user) {
        String userSettings = "";
        if (user != null) {
            userSettings = user.toJSONObject().toString();
        }
        sharedPreferences.edit().putString(PREF_USER, userSettings).apply();
        mmUser = null;
        getUser();
    }

    public String getServerUrl() {
        return sharedPreferences.getString(PREF_SERVER_URL, context.getString(R.string.SERVER_URL_DEFAULT));
    }

    /**
     * commit writes synchronously, unlike the apply in setUser, so the value is on disk when this
     * returns; the other URL and user setters behave the same.
     */
    public void setServerUrl(String url) {
        sharedPreferences.edit().putString(PREF_SERVER_URL, url).commit();
    }

    public String getAssistantUrl() {
        return sharedPreferences.getString(PREF_ASSISTANT_URL, context.getString(R.string.ASSISTANT_URL_DEFAULT));
    }

    public void setAssistantUrl(String url) {
        sharedPreferences.edit().putString(PREF_ASSISTANT_URL, url).commit();
    }

    public String getAnalyticsServerUrl() {
        return sharedPreferences.getString(PREF_ANALYTICS_SERVER_URL, context.getString(R.string.ANALYTICS_SERVER_URL_DEFAULT));
    }

    public void setAnalyticsServerUrl(String url) {
        sharedPreferences.edit().putString(PREF_ANALYTICS_SERVER_URL, url).commit();
    }

    public String getAnalyticsServerUser() {
        return sharedPreferences.getString(PREF_ANALYTICS_SERVER_USER, context.getString(R.string.ANALYTICS_SERVER_URL_DEFAULT_USER));
    }

    public void setAnalyticsServerUser(String user) {
        sharedPreferences.edit().putString(PREF_ANALYTICS_SERVER_USER, user).commit();
    }

    public String getAnalyticsServerPassword() {
        return Coder.getCode();
    }

    public void setAnalyticsServerPassword(String password) {
        sharedPreferences.edit().putString(PREF_ANALYTICS_SERVER_PASSWORD, password).commit();
    }

    /**
     * Uses the cached conversion if a weather callback has arrived; otherwise it converts the
     * manager's last known result and caches that. Returns null while neither exists.
     */
    public WeatherData getWeatherData() {
        if (weatherData == null) {
            WeatherResult result = googleServicesDataManager.getLastKnownWeatherResult();
            if (result != null) {
                weatherData = googleServicesDataManager.convertWeatherDatatype(result.getWeather());
            }
        }

        return weatherData;
    }

    public Location getLocation() {
        return this.location;
    }

    @Override
    public void onLocation(Location location) {
        this.location = location;
    }

    @Override
    public void onWeather(WeatherResult response) {
        // A null response is ignored, so the previous weatherData stays.
        if (response != null) {
            weatherData = googleServicesDataManager.convertWeatherDatatype(response.getWeather());
        }
    }

    public PendingIntent getAnswerCallIntent() {
        return answerCallIntent;
    }

    public void setAnswerCallIntent(PendingIntent answerCallIntent) {
        this.answerCallIntent = answerCallIntent;
    }

    public PendingIntent getHangupOrDismissIntent() {
        return hangupOrDismissIntent;
    }

    public void setHangupOrDismissIntent(PendingIntent hangupOrDismissIntent) {
        this.hangupOrDismissIntent = hangupOrDismissIntent;
    }

    public void setHasActionablePhonecall(boolean enable) {
        this.hasActionablePhonecall = enable;
    }

    public boolean hasActionablePhonecall() {
        return hasActionablePhonecall;
    }

    /**
     * Adding a number already present overwrites its value with the current Bluetooth A2DP state.
     */
    public void addMastermindCall(String phoneNumber) {
        phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
        mastermindCalls.put(phoneNumber, isBluetoothAudioConnected());
    }

    public boolean hasMastermindCall(String phoneNumber) {
        phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
        return mastermindCalls.containsKey(phoneNumber);
    }

    /**
     * Call hasMastermindCall first: for an absent number get returns null, and unboxing it to
     * boolean throws NullPointerException.
     */
    public boolean getMastermindCall(String phoneNumber) {
        phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
        return mastermindCalls.get(phoneNumber);
    }

    public void releaseMastermindCall(String phoneNumber) {
        phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
        mastermindCalls.remove(phoneNumber);
    }

    public boolean hasMastermindCalls() {
        return !mastermindCalls.isEmpty();
    }

    public void addNonMastermindCall(String phoneNumber) {
        phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
        nonMastermindCalls.put(phoneNumber, isBluetoothAudioConnected());
    }

    public boolean hasNonMastermindCall(String phoneNumber) {
        phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
        return nonMastermindCalls.containsKey(phoneNumber);
    }

    /**
     * Same precondition as getMastermindCall: unboxing an absent entry throws
     * NullPointerException.
     */
    public boolean getNonMastermindCall(String phoneNumber) {
        phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
        return nonMastermindCalls.get(phoneNumber);
    }

    public void releaseNonMastermindCall(String phoneNumber) {
        phoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber);
        nonMastermindCalls.remove(phoneNumber);
    }

    public boolean hasNonMastermindCalls() {
        return !nonMastermindCalls.isEmpty();
    }

    /**
     * Queried fresh on each call; its result is what addMastermindCall and addNonMastermindCall
     * store per number.
     */
    public boolean isBluetoothAudioConnected() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothA2dpOn();
    }

    public boolean isHeadsetConnected() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    static class Coder {

        static String getCode() {
            return SecurityUtils.decrypt(SecurityUtils.createSecretKeyBytes("<SECRET_KEY_PLACEHOLDER>"),
                    "<ENCRYPTED_PASSWORD_PLACEHOLDER>");
        }
    }
}

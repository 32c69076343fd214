/*
 * Singleton layer over TvConnectivityManager, built with a fixed app URL, namespace and app id and
 * a discovery timeout of 0. The send methods encode typed payloads with TvMessageHelper and pass
 * the JSON string to the superclass's sendMessage. Notification sends are filtered by the stored
 * cast type. Typed listener registration is turned into one superclass registration per type name.
 * Two helper methods build local card notifications from JSON, encrypt them with the device id and
 * feed them into MessageQueue as if they had been received. Casting settings live in the default
 * SharedPreferences under the PREF_ keys.
 */
package com.mivinix.mastermind.model;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.mivinix.mastermind.model.datatype.MediaServerData;
import com.mivinix.mastermind.model.datatype.NotificationData;
import com.mivinix.mastermind.model.datatype.TvMessageType;
import com.mivinix.mastermind.model.datatype.WeatherData;
import com.mivinix.mastermind.model.tv.TvConnectivityManager;
import com.mivinix.mastermind.model.tv.TvMessageListener;
import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.User;
import com.velvino.common.model.api.notification.ElementsNotificationData;
import com.velvino.common.model.api.notification.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TvManager extends TvConnectivityManager {

    protected static final String TAG = "TvManager";

    /**
     * The PREF_ constants are keys in the default SharedPreferences, shared with anything else
     * that reads them.
     */
    public static final String PREF_DEFAULT_TV = "pref_default_tv";
    public static final String PREF_USER_CAST_TYPE = "pref_cast_type";
    public static final String PREF_PHOTOS_FOLDER = "pref_photos_folder";
    public static final String PREF_SKIP_UNLOCK = "pref_skip_unlock";
    public static final String PREF_SKIP_WIFI = "pref_skip_wifi";

    /**
     * Returned by getPhotosDir when no folder has been saved.
     */
    public static final String DEFAULT_PHOTOS_FOLDER = "DCIM/Camera";

    /**
     * The display name, not the enum name, is what setCastType saves, so changing a display name
     * changes how values already saved map back.
     */
    public enum CastType {
        PHOTOS_AND_NOTIFICATIONS("Photos and Notifications"),
        NOTIFICATIONS_ONLY("Notifications Only"),
        PHOTOS_ONLY("Photos Only");

        private final String displayName;

        CastType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * The match ignores case, so "photos only" gives PHOTOS_ONLY. Any unmatched value,
         * including null, falls back to PHOTOS_AND_NOTIFICATIONS.
         */
        static CastType getCastTypeFor(String displayName) {
            if (TvManager.CastType.NOTIFICATIONS_ONLY.displayName.equalsIgnoreCase(displayName)) {
                return TvManager.CastType.NOTIFICATIONS_ONLY;
            } else if (TvManager.CastType.PHOTOS_ONLY.displayName.equalsIgnoreCase(displayName)) {
                return TvManager.CastType.PHOTOS_ONLY;
            }
            return TvManager.CastType.PHOTOS_AND_NOTIFICATIONS;
        }

        /**
         * Same order as getCastTypesValues, so index i in one array matches index i in the other.
         */
        public static CastType[] getCastTypes() {
            return new CastType[]{PHOTOS_AND_NOTIFICATIONS, NOTIFICATIONS_ONLY, PHOTOS_ONLY};
        }

        public static String[] getCastTypesValues() {
            return new String[]{
                    PHOTOS_AND_NOTIFICATIONS.getDisplayName(), NOTIFICATIONS_ONLY.getDisplayName(), PHOTOS_ONLY.getDisplayName()};
        }

    }

    private static final String TV_APP_URL_PROD = "https://www.castapp.example/tv/#/tv";
    private static final String TV_APP_URL_DEV = "https://www.castapp.example/tv/#/tv";
    private static final String TV_APP_URL_LOCAL = "https://www.castapp.example/tv/#/tv";
    /**
     * The URL actually passed to the superclass; the other URL constants are not referenced here.
     */
    private static final String TV_APP_URL = TV_APP_URL_PROD;
    private static final String TV_APP_NAMESPACE = "com.mivinix.mastermind.tv.ambient";
    private static final String CHROMECAST_APP_ID = "YOUR_CAST_APP_ID";

    protected static final Object lock = new Object();
    private static TvManager instance;

    public static TvManager getInstance(final Context context) {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Only the first caller's context is used.
                    instance = new TvManager(context, TV_APP_URL, TV_APP_NAMESPACE, 0, CHROMECAST_APP_ID);
                }
            }
        }
        return instance;
    }

    private TvManager(final Context context,
                      final String appURL,
                      final String appNamespace,
                      final long discoveryTimeoutMillis,
                      final String appId) {
        super(context, appURL, appNamespace, discoveryTimeoutMillis, appId);
    }

    public void sendConnectMessage(User user, MediaServerData mediaServerData, WeatherData weatherData) {
        // The encoder returns null when JSON building fails, and that null is passed to
        // sendMessage unchanged.
        super.sendMessage(TvMessageHelper.encodeConnectMessage(user, mediaServerData, weatherData));
    }

    public void sendDisconnectMessage() {
        super.sendMessage(TvMessageHelper.encodeNoDataMessage(TvMessageType.DISCONNECT));
    }

    public void sendNotificationMessage(final NotificationData data) {

        // With PHOTOS_ONLY stored, notifications are dropped without any signal to the caller.
        CastType ct = getCastType();
        if (ct == CastType.PHOTOS_AND_NOTIFICATIONS || ct == CastType.NOTIFICATIONS_ONLY) {
            super.sendMessage(TvMessageHelper.encodeNotificationMessage(data));
        }
    }

    public void sendClearNotificationMessage(final String id) {
        super.sendMessage(TvMessageHelper.encodeClearNotificationMessage(id));
    }

    public void sendClearAllNotificationsMessage() {
        super.sendMessage(TvMessageHelper.encodeNoDataMessage(TvMessageType.CLEAR_ALL_NOTIFICATIONS));
    }

    public void registerTvMessageListener(final TvMessageListener messageListener, final TvMessageType... types) {
        for (TvMessageType type : types) {
            // One superclass registration per type name, so a listener given three types is
            // registered three times.
            super.registerTvMessageListener(messageListener, type.getName());
        }
    }

    public void unregisterTvMessageListener(final TvMessageListener messageListener, final TvMessageType... types) {
        for (TvMessageType type : types) {
            super.unregisterTvMessageListener(messageListener, type.getName());
        }
    }

    public void showSelectTVNotification() {

        try {
            final String trackingId = "[CAST-0000001]";
            final String id = "[ELEMENT_ID]";
            final String type = "generic";
            final String title = "Please Select a TV";
            final String subtitle = "Select a TV by clicking the button below. Then say \\\"Ask Mastermind to Start Casting\\\"";

            // Built by string concatenation, so title and subtitle must not contain bare quotes.
            // The \\\" in the Java source becomes \" in the JSON text, which parses back to a
            // plain quote.
            String json = "{\"tracking_id\":\"" + trackingId + "\",\"id\":\"" + id + "\",\"type\":\"" + type
                    + "\",\"title\":\"" + title + "\",\"subtitle\":\"" + subtitle + "\",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\""
                    + subtitle + "\",\"media\":{\"type\":\"image\",\"url\":\"http://www.castapp.example/assets/core/casttotv.png\"},"
                    + "\"actions\":[{\"category\":\"cast\",\"title\":\"Select TV\",\"type\":\"android_intent\",\"android_intent\":"
                    + "{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.CAST\",\"uri\":\"\","
                    + "\"extras\":[]}}]}";

            // The parsed JSON becomes an Element, which is wrapped as a campaign notification
            // keyed by its tracking_id.
            Element element = new Element(new JSONObject(json));
            OutgoingMessage<ElementsNotificationData> message = NotificationHelper.createCampaignNotification(element.getTrackingId(), element);
            // The message is encrypted with the device id, serialised and parsed back as an
            // IncomingMessage. It then takes the same MessageQueue path as a message received from
            // outside.
            message.encryptData(ClientManager.getInstance(context).getUniqueDeviceID());
            String messageString = message.toJSONObject().toString();
            IncomingMessage incomingMessage = new IncomingMessage(messageString);
            MessageQueue.getInstance(context).onIncomingMessage(incomingMessage);

        } catch (JSONException jse) {
        }
    }

    public boolean isUnlockPermissionGranted() {
        return PermissionsManager.getInstance(context).isUnlockGranted();
    }

    public void showGrantUnlockPermissionNotification() {
        try {
            final String trackingId = "[CAST-0000002]";
            final String id = "[ELEMENT_ID]";
            final String type = "generic";
            final String title = "Permission needed to Cast";
            final String subtitle = "Mastermind needs a permission to wake up and unlock your phone. Please click the button below to grant the permission, then say \\\"Ask Mastermind to Start Casting\\\"";

            // Same layout as the select-TV card; only the texts, the button title and the intent
            // action differ.
            String json = "{\"tracking_id\":\"" + trackingId + "\",\"id\":\"" + id + "\",\"type\":\"" + type
                    + "\",\"title\":\"" + title + "\",\"subtitle\":\"" + subtitle + "\",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\""
                    + subtitle + "\",\"media\":{\"type\":\"image\",\"url\":\"http://www.castapp.example/assets/core/casttotv.png\"},"
                    + "\"actions\":[{\"category\":\"cast\",\"title\":\"Permission\",\"type\":\"android_intent\",\"android_intent\":"
                    + "{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.DEVICE_ADMIN\",\"uri\":\"\","
                    + "\"extras\":[]}}]}";

            Element element = new Element(new JSONObject(json));
            OutgoingMessage<ElementsNotificationData> message = NotificationHelper.createCampaignNotification(element.getTrackingId(), element);
            message.encryptData(ClientManager.getInstance(context).getUniqueDeviceID());
            String messageString = message.toJSONObject().toString();
            IncomingMessage incomingMessage = new IncomingMessage(messageString);
            MessageQueue.getInstance(context).onIncomingMessage(incomingMessage);

        } catch (JSONException jse) {
        }
    }

    /**
     * Returns true when Wi-Fi is already on or the check is turned off. When Wi-Fi is off it asks
     * for it to be turned on and returns false, so the caller has to check again later.
     */
    public boolean ensureWifi() {

        if (!isSkipWifi()) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                return true;
            } else {
                // Enabling happens asynchronously, and the boolean this call returns is ignored.
                wifi.setWifiEnabled(true);
                return false;
            }
        } else {
            //Nothing to do - wifi check is disabled.
            return true;
        }
    }

    public boolean hasDefaultTV() {
        // null means the key was never saved; a saved empty string still counts as a default TV.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DEFAULT_TV, null) != null;
    }

    public String getDefaultTV() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DEFAULT_TV, null);
    }

    public void setDefaultTV(String defaultTVName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_DEFAULT_TV, defaultTVName).apply();
    }

    public String getPhotosDir() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PHOTOS_FOLDER, DEFAULT_PHOTOS_FOLDER);
    }

    public void setPhotosDir(String photosDir) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_PHOTOS_FOLDER, photosDir).apply();
    }

    public CastType getCastType() {
        // The saved display name goes back through getCastTypeFor, so a missing or unknown value
        // gives PHOTOS_AND_NOTIFICATIONS.
        return CastType.getCastTypeFor(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_USER_CAST_TYPE, CastType.PHOTOS_AND_NOTIFICATIONS.getDisplayName()));
    }

    public void setCastType(CastType castType) {
        // castType must not be null, since its display name is read before saving.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_USER_CAST_TYPE, castType.getDisplayName()).apply();
    }

    public boolean isSkipUnlockWhenCasting() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SKIP_UNLOCK, false);
    }

    public void setSkipUnlockWhenCasting(boolean skip) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SKIP_UNLOCK, skip).apply();
    }

    public boolean isSkipWifi() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SKIP_WIFI, false);
    }

    public void setSkipWifiCheck(boolean skip) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SKIP_WIFI, skip).apply();
    }

    @Override
    public String toString() {
        // Reads the preference twice, once for each field shown.
        final StringBuilder sb = new StringBuilder("TvManager{");
        sb.append("hasDefault=").append(hasDefaultTV());
        sb.append(", defaultTV=").append(getDefaultTV());
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Static encoders that build the JSON strings sent to the TV. Each message has a "message" object
 * holding id 0 and the type's name, plus an optional payload object. Any JSONException makes the
 * encoder return null instead of throwing.
 */
package com.mivinix.mastermind.model;

import com.mivinix.mastermind.model.datatype.MediaServerData;
import com.mivinix.mastermind.model.datatype.NotificationData;
import com.mivinix.mastermind.model.datatype.TvMessageType;
import com.mivinix.mastermind.model.datatype.WeatherData;
import com.velvino.common.model.api.User;

import org.json.JSONException;
import org.json.JSONObject;

public class TvMessageHelper {

    private static final String TAG = "TvMessageHelper";

    /**
     * For example, the output is {"message":{"id":0,"type":"<type name>"}} with no payload.
     */
    public static String encodeNoDataMessage(TvMessageType type) {
        // The id is always 0; none of these encoders numbers its messages.
        int messageId = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            addMessageSection(jsonObject, messageId, type);
        } catch (JSONException jse) {
            return null;
        }
        return jsonObject.toString();
    }

    public static String encodeConnectMessage(User user, MediaServerData mediaServerData, WeatherData weatherData) {
        int messageId = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            addMessageSection(jsonObject, messageId, TvMessageType.CONNECT);

            JSONObject userObject = new JSONObject();
            // A null user still produces an empty "user" object.
            if (user != null) {
                userObject.put("firstName", user.getFirstName());
                userObject.put("lastName", user.getLastName());
            }
            jsonObject.put("user", userObject);

            JSONObject mediaObject = new JSONObject();
            // A null mediaServerData leaves "media" empty. Without images, putting a null value
            // removes the key in org.json, so only "imageCount":0 remains.
            if (mediaServerData != null) {
                if (mediaServerData.hasImages()) {
                    mediaObject.put("imageUrl", mediaServerData.getImageUrl());
                    mediaObject.put("imageCount", mediaServerData.getImageCount());
                } else {
                    mediaObject.put("imageUrl", null);
                    mediaObject.put("imageCount", 0);

                }
            }
            jsonObject.put("media", mediaObject);

            JSONObject weatherObject = new JSONObject();
            if (weatherData != null) {
                weatherObject.put("tempC", weatherData.getTempC());
                weatherObject.put("tempF", weatherData.getTempF());
                weatherObject.put("description", weatherData.getDescription());
            } else {
                // Each weather field is set to "-" when no weather data is given, so the TV always
                // receives all three keys.
                weatherObject.put("tempC", "-");
                weatherObject.put("tempF", "-");
                weatherObject.put("description", "-");
            }
            jsonObject.put("weather", weatherObject);

        } catch (JSONException jse) {
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * notificationData must not be null; a NullPointerException here is not caught, since only
     * JSONException is.
     */
    public static String encodeNotificationMessage(NotificationData notificationData) {
        int messageId = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            addMessageSection(jsonObject, messageId, TvMessageType.NOTIFICATION);

            JSONObject notificationObject = new JSONObject();
            notificationObject.put("id", notificationData.getId());
            notificationObject.put("titlePrimary", notificationData.getTitlePrimary());
            notificationObject.put("titleSecondary", notificationData.getTitleSecondary());
            notificationObject.put("body", notificationData.getBody());
            notificationObject.put("source", notificationData.getSource());
            notificationObject.put("colorHex", notificationData.getColorHex());
            // The value from getTime is sent under the key "timestamp".
            notificationObject.put("timestamp", notificationData.getTime());

            jsonObject.put("notification", notificationObject);
        } catch (JSONException jsone) {
            return null;
        }
        return jsonObject.toString();
    }

    public static String encodeClearNotificationMessage(String notificationId) {
        int messageId = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            addMessageSection(jsonObject, messageId, TvMessageType.CLEAR_NOTIFICATION);


            JSONObject notificationObject = new JSONObject();
            // A null id removes the key, leaving "notification" as an empty object.
            notificationObject.put("id", notificationId);

            jsonObject.put("notification", notificationObject);

        } catch (JSONException jse) {
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * Writes the header used by every encoder; the payload keys are added next to "message".
     */
    private static void addMessageSection(JSONObject jsonObject, int id, TvMessageType type) throws JSONException {

        JSONObject messageObject = new JSONObject();
        messageObject.put("id", id);
        messageObject.put("type", type.getName());
        jsonObject.put("message", messageObject);
    }

    public static int decodeResultMessage(String message) {
        return -1;
    }

}

/*
 * Sends analytics events and screen views as JSON documents by HTTP POST to a server whose URL and
 * credentials come from DataManager at construction. Both tracking methods build a flat JSON
 * object of fixed level, message type, logger and source fields plus the caller's values, then
 * pass the serialized text to post. post enqueues an asynchronous OkHttp call and returns before
 * the request completes. Exceptions while building or enqueuing are caught in the tracking methods
 * and not passed on to the caller.
 */
package com.mivinix.mastermind.model.analytics;

import android.content.Context;

import com.mivinix.mastermind.model.DataManager;
import com.velvino.common.model.api.User;

import java.io.IOException;
import java.util.Map;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONObject;

public class ELKAnalyticsEventTracker implements AnalyticsEventTracker {

  /**
   * Assigned inside createAuthenticatedClient and again by the constructor from its return value;
   * post depends on it being set before any tracking call.
   */
  private OkHttpClient client;
  private String logStashServerURL;
  private String username;
  private String password;

  private static final String AUDIT_EVENT_FIELD_LEVEL = "level";
  private static final String AUDIT_EVENT_FIELD_UNIQUE_VISITOR_ID = "unique_visitor_id";
  private static final String AUDIT_EVENT_FIELD_LOGGER_NAME = "logger_name";
  private static final String AUDIT_EVENT_FIELD_MESSAGE_TYPE = "message_type";
  private static final String AUDIT_EVENT_FIELD_MESSAGE_SUB_TYPE = "message_sub_type";
  private static final String AUDIT_EVENT_FIELD_CATEGORY = "category";
  private static final String AUDIT_EVENT_FIELD_ACTION = "action";
  private static final String AUDIT_EVENT_FIELD_LABEL = "label";
  private static final String AUDIT_EVENT_FIELD_SOURCE = "source";
  private static final String AUDIT_EVENT_FIELD_TRACKING_ID = "tracking_id";
  private static final String AUDIT_EVENT_VALUE_LEVEL = "INFO";
  private static final String AUDIT_EVENT_VALUE_MESSAGE_TYPE = "ANALYTICS";
  private static final String AUDIT_EVENT_VALUE_MESSAGE_SUB_TYPE_SCREEN = "SCREEN";
  private static final String AUDIT_EVENT_VALUE_MESSAGE_SUB_TYPE_EVENT = "EVENT";
  private static final MediaType JSON
      = MediaType.parse("application/json; charset=utf-8");

  /**
   * URL, user and password are read once, so later changes in DataManager do not reach an existing
   * instance.
   */
  public ELKAnalyticsEventTracker(Context context){
    logStashServerURL = DataManager.getInstance(context).getAnalyticsServerUrl();
    username = DataManager.getInstance(context).getAnalyticsServerUser();
    password = DataManager.getInstance(context).getAnalyticsServerPassword();

    client = createAuthenticatedClient(username, password);
  }

  /**
   * The Authenticator runs only after the server answers with an authentication challenge; it then
   * retries the same request with a Basic Authorization header built from the captured username
   * and password.
   */
  private OkHttpClient createAuthenticatedClient(final String username, final String password) {

  client = new OkHttpClient.Builder().authenticator(new Authenticator() {
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
          String credential = Credentials.basic(username,
                  password);
          return response.request().newBuilder().header("Authorization", credential).build();
        }
      }).build();
      return client;

  }

  @Override
  public void trackScreen(final User user, final String trackingId, final String screenName) {
    try {
      JSONObject logEvent = new JSONObject();
      logEvent.put(AUDIT_EVENT_FIELD_LEVEL, AUDIT_EVENT_VALUE_LEVEL);
      // A null user yields an empty unique_visitor_id rather than a null value.
      logEvent.put(AUDIT_EVENT_FIELD_UNIQUE_VISITOR_ID, user != null ? user.getTrackingId() : "");
      logEvent.put(AUDIT_EVENT_FIELD_LOGGER_NAME, this.getClass().getName());
      logEvent.put(AUDIT_EVENT_FIELD_MESSAGE_TYPE, AUDIT_EVENT_VALUE_MESSAGE_TYPE);
      logEvent.put(AUDIT_EVENT_FIELD_MESSAGE_SUB_TYPE, AUDIT_EVENT_VALUE_MESSAGE_SUB_TYPE_SCREEN);
      logEvent.put(AUDIT_EVENT_FIELD_SOURCE, this.getClass().getSimpleName());
      // For screens, the screen name is sent in the label field, and no category or action is
      // sent.
      logEvent.put(AUDIT_EVENT_FIELD_LABEL, screenName);
      // org.json's put removes the key when the value is null, so a null trackingId or screenName
      // leaves that field out of the JSON.
      logEvent.put(AUDIT_EVENT_FIELD_TRACKING_ID, trackingId);

      post(logEvent.toString());

    }
    catch (Exception ex) {
      //ignore
    }
  }

  @Override
  public void trackEvent(final User user, final String trackingId, final String category, final String action, final String label,
		  final Map<String,String> customProperties) {
    try {
      JSONObject logEvent = new JSONObject();
      logEvent.put(AUDIT_EVENT_FIELD_LEVEL, AUDIT_EVENT_VALUE_LEVEL);
      logEvent.put(AUDIT_EVENT_FIELD_UNIQUE_VISITOR_ID, user != null ? user.getTrackingId() : "");
      logEvent.put(AUDIT_EVENT_FIELD_LOGGER_NAME, this.getClass().getName());
      logEvent.put(AUDIT_EVENT_FIELD_MESSAGE_TYPE, AUDIT_EVENT_VALUE_MESSAGE_TYPE);
      logEvent.put(AUDIT_EVENT_FIELD_MESSAGE_SUB_TYPE, AUDIT_EVENT_VALUE_MESSAGE_SUB_TYPE_EVENT);
      logEvent.put(AUDIT_EVENT_FIELD_SOURCE, this.getClass().getSimpleName());
      logEvent.put(AUDIT_EVENT_FIELD_TRACKING_ID, trackingId);
      logEvent.put(AUDIT_EVENT_FIELD_CATEGORY, category);
      logEvent.put(AUDIT_EVENT_FIELD_ACTION, action);
      logEvent.put(AUDIT_EVENT_FIELD_LABEL, label);

      // Custom properties are added after the standard fields, so a custom key such as "label" or
      // "level" overwrites the standard value.
      if(customProperties != null) {
        // Iterate through the custom properties, add them to the JSON object
        for (Map.Entry<String, String> entry : customProperties.entrySet()) {
          logEvent.put(entry.getKey(), entry.getValue());
        }
      }

      post(logEvent.toString());

    }
    catch (Exception ex) {
      //ignore
    }
  }

  public void post(String json) throws IOException {
    RequestBody body = RequestBody.create(JSON, json);
    // Request.Builder.url throws IllegalArgumentException for a malformed URL, and the tracking
    // methods catch and discard it.
    Request request = new Request.Builder()
        .url(logStashServerURL)
        .post(body)
        .build();
    // The callback runs on OkHttp's dispatcher thread; the status code and body are not examined.
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        return;
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Closing the response returns its connection to OkHttp's pool.
        response.close();
      }
    });
  }
}

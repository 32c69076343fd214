/*
 * Forwards screen views and events to Firebase Analytics as Bundles of string parameters, using
 * the user's tracking id or an empty string when no user is given.
 */
package com.mivinix.mastermind.model.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvino.common.model.api.User;

import java.util.Map;

public class FirebaseAnalyticsTracker implements AnalyticsEventTracker {

  private static final String TAG = "FirebaseAnalyticsTracker";
  private FirebaseAnalytics mFirebaseAnalytics;

  public FirebaseAnalyticsTracker(Context context){
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  @Override
  public void trackScreen(final User user, final String trackingId, final String screenName) {
    Bundle bundle = new Bundle();
    bundle.putString("user", user != null ? user.getTrackingId() : "");
    bundle.putString("trackingId", trackingId);
    bundle.putString("screen", screenName);
    mFirebaseAnalytics.logEvent("view_screen", bundle);
  }

  @SuppressLint("InvalidAnalyticsName")
  @Override
  public void trackEvent(final User user, final String trackingId, final String category, final String action, final String label,
		  final Map<String,String> customProperties) {
    // Category, action and label are joined with underscores, for example "game", "start" and
    // "easy" give "game_start_easy", and a null label becomes the text "null". Such composed names
    // are why the InvalidAnalyticsName lint check is suppressed above.
    String event = category + "_" + action + "_" + label;
    Bundle bundle = new Bundle();
    bundle.putString("user", user != null ? user.getTrackingId() : "");
    bundle.putString("trackingId", trackingId);
    // Each custom property becomes a string parameter, and a key of "user" or "trackingId"
    // overwrites the value set above.
    for (Map.Entry<String, String> entry : customProperties.entrySet()) {
      bundle.putString(entry.getKey(), entry.getValue());
    }
    mFirebaseAnalytics.logEvent(event, bundle);
  }
}

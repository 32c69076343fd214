/*
 * Sends screen views and events through one Google Analytics Tracker configured from the
 * global_tracker XML resource. The tracker is static and created by the first constructed
 * instance, so later instances share it and ignore their Context. Advertising ID collection is
 * switched on when the tracker is created. Each call builds a hit map with HitBuilders, adds user
 * and tracking ids, and sends it.
 */
package com.mivinix.mastermind.model.analytics;

import android.content.Context;

import com.mivinix.mastermind.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velvino.common.model.api.User;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsTracker implements AnalyticsEventTracker {

  private static final String TAG = "GoogleAnalyticsTracker";
  private static final String GOOGLE_ANALYTICS_CLIENT_ID = "clientId";
  private static final String GOOGLE_ANALYTICS_TRACKING_ID = "trackingId";
  private static final String GOOGLE_ANALYTICS_USER_ID = "userId";
  private static Tracker googleAnalyticsTracker;

  public GoogleAnalyticsTracker(Context context){
    if(googleAnalyticsTracker == null) {
      GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
      googleAnalyticsTracker = googleAnalytics.newTracker(R.xml.global_tracker);
      googleAnalyticsTracker.enableAdvertisingIdCollection(true);
    }
  }

  @Override
  public void trackScreen(final User user, final String trackingId, final String screenName) {
    // The screen name is stored on the shared tracker, so it also applies to later hits, events
    // included, until the next screen view replaces it.
    googleAnalyticsTracker.setScreenName(screenName);
    Map<String, String> dimMap = new HitBuilders.ScreenViewBuilder().build();
    // The built map is copied into a HashMap so that extra keys can be added before sending.
    Map<String, String> screenViewHit = new HashMap<String, String>(dimMap);
    screenViewHit.put("user", user != null ? user.getTrackingId() : "");
    screenViewHit.put(GOOGLE_ANALYTICS_TRACKING_ID, trackingId);

    googleAnalyticsTracker.send(screenViewHit);
  }

  @Override
  public void trackEvent(final User user, final String trackingId, final String category, final String action, final String label,
		  final Map<String,String> customProperties) {
    // Here the tracking id goes under clientId and the user id under userId, unlike trackScreen.
    // setAll applies customProperties last, so they can override earlier keys.
    Map<String, String> eventHit = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
        .set(GOOGLE_ANALYTICS_CLIENT_ID, trackingId)
        .set(GOOGLE_ANALYTICS_USER_ID, user != null ? user.getTrackingId() : "")
        .setAll(customProperties).build();
    googleAnalyticsTracker.send(eventHit);
  }
}

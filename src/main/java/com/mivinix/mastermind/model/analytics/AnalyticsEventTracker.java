/*
 * Common contract for analytics back ends: one call records a categorized event with optional
 * extra properties, the other records a screen view.
 */
package com.mivinix.mastermind.model.analytics;

import com.velvino.common.model.api.User;

import java.util.Map;

public interface AnalyticsEventTracker {

  void trackEvent(final User user, final String trackingId, final String category, final String action, final String label,
		  final Map<String,String> customProperties);

  void trackScreen(final User user, final String trackingId, final String screenName);

}

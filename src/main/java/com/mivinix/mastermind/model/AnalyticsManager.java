/*
 * Fans each analytics event out to three trackers (ELKAnalyticsEventTracker,
 * FirebaseAnalyticsTracker and GoogleAnalyticsTracker), built once by the singleton's constructor
 * in that fixed order. For every event, trackEvent reads the stored user from DataManager and
 * takes one new id from UniqueIdCreator. It then hands both, with the category, action and label,
 * to each tracker in turn.
 */
package com.mivinix.mastermind.model;

import android.content.Context;

import com.mivinix.mastermind.model.analytics.AnalyticsEventTracker;
import com.mivinix.mastermind.model.analytics.ELKAnalyticsEventTracker;
import com.mivinix.mastermind.model.analytics.FirebaseAnalyticsTracker;
import com.mivinix.mastermind.model.analytics.GoogleAnalyticsTracker;
import com.velvino.common.model.api.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Hands every event to each analytics backend, with the current user and a fresh tracking id.
 */
public class AnalyticsManager {

    private static final String TAG = AnalyticsManager.class.getSimpleName();

    private static final Object lock = new Object();
    private static AnalyticsManager INSTANCE = null;

    private final Context context;
    private final List<AnalyticsEventTracker> trackers;

    /**
     * The ELK tracker reads its server URL and credentials from DataManager here, once.
     */
    private AnalyticsManager(Context context) {
        this.context = context.getApplicationContext();
        // Arrays.asList gives a fixed-size list, so the set of trackers cannot change after
        // construction.
        trackers = Arrays.asList(
                new ELKAnalyticsEventTracker(this.context),
                new FirebaseAnalyticsTracker(this.context),
                new GoogleAnalyticsTracker(this.context));
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static AnalyticsManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new AnalyticsManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The user may be null (no user stored); the trackers send an empty user then.
     */
    public void trackEvent(String category, String action, String label) {
        User user = DataManager.getInstance(context).getUser();
        // One id per event, shared by every tracker, so the same event carries the same id in each
        // backend.
        String trackingId = UniqueIdCreator.getInstance(context).getUniqueString();
        for (AnalyticsEventTracker tracker : trackers) {
            tracker.trackEvent(user, trackingId, category, action, label, new HashMap<String, String>());
        }
    }
}

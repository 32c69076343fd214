// Stand-in for Google Analytics (its hits go to Google's servers through Play services, neither of
// which is here): keeps every hit sent, with the screen name set at the time, for a run to read.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    private static final String SCREEN_NAME = "&cd";

    private static final List<Map<String, String>> sentHits = new CopyOnWriteArrayList<>();

    private volatile String screenName;

    Tracker() {
    }

    /** Nothing is collected here. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Attached to every later hit. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        if (screenName != null) {
            hit.put(SCREEN_NAME, screenName);
        }
        hit.putAll(params);
        sentHits.add(hit);
    }

    /** Run hook: every hit sent by any tracker, oldest first (the screen name under "&cd"). */
    public static List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }

    /** Run hook: forgets the hits sent. */
    public static void reset() {
        sentHits.clear();
    }
}

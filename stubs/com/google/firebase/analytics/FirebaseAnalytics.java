// Stand-in for Firebase Analytics (its events go to Firebase's servers, which are not here): keeps
// every event logged, for a run to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private static final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept; Firebase drops events whose names are invalid, such as names longer
        // than 40 characters.
        loggedEvents.add(new Pair<>(name, params));
    }

    /** Run hook: every event logged, as (name, parameters), oldest first. */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    /** Run hook: forgets the events logged. */
    public static void reset() {
        loggedEvents.clear();
    }
}

// Stand-in for Google Cast (the receiver app runs on a Cast TV, which is not here): the MediaRouter
// control category for a receiver app.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}

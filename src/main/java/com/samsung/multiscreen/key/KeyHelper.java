/*
 * Reads a bundled raw license resource into one string, and looks up another package's Resources
 * or Context, each returning null when that package is missing.
 */
package com.samsung.multiscreen.key;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.samsung.multiscreen.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class KeyHelper {

    /**
     * Logs and returns null when the package is not installed, so callers must check for null.
     */
    public static Resources getRemoteResource(Context context) {
        Resources res = null;
        try {
            res = context.getPackageManager().getResourcesForApplication(
                    "com.google.android.gms");
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("TEST", "getRemoteResource NameNotFoundException");
        }
        return res;
    }

    /**
     * Returns null if the package cannot be found.
     */
    public static Context getRemoteContext(Context context) {
        Context remoteContext = null;
        try {
            remoteContext = context.createPackageContext( "com.samsung.multiscreen", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("TEST", "getRemoteContext NameNotFoundException");
        }
        return remoteContext;
    }

    public static String getKey(Context context) throws IOException {
        // Used only for the log line below; the stream is opened by resource id, not by this URI.
        String uri = prepkeyUrl(context);

        Log.d("TEST", "uri = " + Uri.parse(uri));

        InputStream is = context.getResources().openRawResource(R.raw.license);

        if (is == null) {
            Log.d("TEST", "failed to find test.test.bks");
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line = null;

        // readLine strips line terminators, so lines are joined directly: "ab\ncd" becomes "abcd".
        while((line = reader.readLine()) != null) {
            builder.append(line);
        }

        Log.d("TEST", "test.bks length : " + builder.length());

        return builder.toString();
    }

    /**
     * Always returns the same fixed URI naming this package's raw license resource.
     */
    public static String prepkeyUrl(Context context) {
        return "android.resource://com.samsung.multiscreen/raw/license";
    }
}

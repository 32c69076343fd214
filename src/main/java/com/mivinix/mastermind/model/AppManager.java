/*
 * Lists the activities that appear in a home-screen launcher, as package name and label pairs, and
 * starts an app by package name. Both methods query PackageManager on every call, so apps
 * installed or removed since the last call are reflected at once.
 */
package com.mivinix.mastermind.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.velvino.common.model.api.ReferencedThing;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps on the phone that the launcher shows, and starting one of them.
 */
public class AppManager {

    private static final String TAG = AppManager.class.getSimpleName();

    private static final Object lock = new Object();
    private static AppManager INSTANCE = null;

    private final Context context;

    private AppManager(Context context) {
        // The application context is kept so that the singleton never holds on to an activity that
        // was passed in.
        this.context = context.getApplicationContext();
    }

    public static AppManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new AppManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * One entry per launcher activity, in PackageManager's order. Never null; empty when none.
     */
    public List<ReferencedApp> getLaunchableApps() {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // MAIN with LAUNCHER matches the entry-point activities a launcher lists; an app with two
        // such activities yields two entries with the same package name.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ReferencedApp> apps = new ArrayList<>();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            apps.add(new ReferencedApp(resolveInfo.activityInfo.packageName,
                    String.valueOf(resolveInfo.loadLabel(packageManager))));
        }
        return apps;
    }

    /**
     * Starts the app's launch activity in a new task. False when the package has none.
     */
    public boolean launchApp(String packageName) {
        Intent intent = packageName != null ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (intent == null) {
            return false;
        }
        // Required because the activity is started from the application context rather than from
        // an activity; without it Android refuses the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * An app as the protocol refers to it: its package name as the id and its label as the name.
     */
    public static class ReferencedApp extends ReferencedThing {

        public ReferencedApp(String packageName, String label) {
            super(packageName, label);
        }
    }
}

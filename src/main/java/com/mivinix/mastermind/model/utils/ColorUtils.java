package com.mivinix.mastermind.model.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.mivinix.mastermind.R;

/**
 * The app's colours, read from its colour resources.
 */
public class ColorUtils {

    private static final Object lock = new Object();
    private static ColorUtils instance;

    private final Context context;

    private ColorUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ColorUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ColorUtils(context);
                }
            }
        }
        return instance;
    }

    public int getPrimaryColor() {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }
}

package com.mivinix.mastermind.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that can be shown from any thread: services and responders call it from worker threads
 * without a Looper, so show() hands the real Toast to the main thread.
 */
public class CustomToast {

    private final Context context;
    private final CharSequence text;
    private final int duration;

    private CustomToast(Context context, CharSequence text, int duration) {
        this.context = context.getApplicationContext();
        this.text = text;
        this.duration = duration;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return new CustomToast(context, text, duration);
    }

    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}

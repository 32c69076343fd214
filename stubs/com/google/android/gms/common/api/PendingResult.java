// Stand-in for Google Play services (common) (its services run in the Play services app on a device,
// which is not here): a result that is already known, handed to its callback through the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

    private final R result;

    /** Made by the stand-ins (Cast, Awareness) with the result their call has. */
    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        // Every call posts the result; Play services throws IllegalStateException once a result is
        // consumed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /** The result is known at once, so the time limit is never reached. */
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit units) {
        setResultCallback(callback);
    }
}

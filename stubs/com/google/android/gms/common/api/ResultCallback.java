// Stand-in for Google Play services (common) (its services run in the Play services app on a device,
// which is not here): receives a PendingResult's result on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}

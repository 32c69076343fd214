// Stand-in for Google Play services (common) (its services run in the Play services app on a device,
// which is not here): the outcome of a call, with its Status.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}

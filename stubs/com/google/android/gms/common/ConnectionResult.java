// Stand-in for Google Play services (common) (its services run in the Play services app on a device,
// which is not here): only the success code; the stand-in never fails a connection.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}

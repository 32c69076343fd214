// Stand-in for Google Play services (common) (its services run in the Play services app on a device,
// which is not here): always reports Play services as available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, unlike Play services, which returns codes such as SERVICE_MISSING
        // when it is absent.
        return ConnectionResult.SUCCESS;
    }
}

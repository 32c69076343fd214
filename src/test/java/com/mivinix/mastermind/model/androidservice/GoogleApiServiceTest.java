package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.GoogleServicesDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleApiServiceTest extends AppTestSupport {

    /**
     * Plays the system connecting the binding that GoogleServicesDataManager made while the
     * application started (Robolectric connects no binding by itself); also used by the TV tests.
     */
    static void connectGoogleApiService(Application app) {
        GoogleApiService service = Robolectric.buildService(GoogleApiService.class).create().get();
        Intent intent = new Intent(app, GoogleApiService.class);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection instanceof GoogleServicesDataManager.GoogleServiceConnection) {
                connection.onServiceConnected(new ComponentName(app, GoogleApiService.class), service.onBind(intent));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Without the fine location permission nothing is reported; once granted, a request is answered. */
    @Test
    public void requestedLocationReachesDataManager() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        connectGoogleApiService(app);
        assertNull(DataManager.getInstance(app).getLocation());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleServicesDataManager.getInstance(app).requestLocation();
        assertEquals(location, DataManager.getInstance(app).getLocation());
    }
}

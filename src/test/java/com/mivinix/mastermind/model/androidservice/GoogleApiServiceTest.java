package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.GoogleServicesDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleApiServiceTest extends AppTestSupport {

    /** Without the fine location permission nothing is reported; once granted, a request is answered. */
    @Test
    public void requestedLocationReachesDataManager() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        idleMain();
        assertNull(DataManager.getInstance(app).getLocation());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleServicesDataManager.getInstance(app).requestLocation();
        assertEquals(location, DataManager.getInstance(app).getLocation());
    }
}

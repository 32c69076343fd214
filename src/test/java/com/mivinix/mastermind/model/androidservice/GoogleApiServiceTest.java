/*
 * Checks how GoogleServicesDataManager feeds the phone's location to DataManager and how it
 * handles its listeners and its service binding, all on Robolectric shadows. Each location test
 * plants a last known GPS fix through the LocationManager shadow, drives the manager, and reads
 * the result back from the DataManager singleton. The fine location permission decides whether
 * anything is reported, so tests grant it before asking for a location. The manager is kept per
 * app: after onDestroy, the next getInstance builds a new one, which binds again.
 */
package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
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

import java.util.ArrayList;
import java.util.List;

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

        // Idling the main looper lets pending startup work run. With no permission granted, it
        // must still leave DataManager without a location.
        idleMain();
        assertNull(DataManager.getInstance(app).getLocation());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The explicit request after the grant is what delivers the fix. The assertion compares
        // the very Location object planted above.
        GoogleServicesDataManager.getInstance(app).requestLocation();
        assertEquals(location, DataManager.getInstance(app).getLocation());
    }

    /** One-shot listeners unregister themselves when told; every listener is still told once. */
    @Test
    public void listenersMayUnregisterThemselvesWhenTold() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleServicesDataManager manager = GoogleServicesDataManager.getInstance(app);
        List<Location> told = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            manager.registerLocationListener(new GoogleServicesDataManager.LocationListener() {
                @Override
                public void onLocation(Location response) {
                    // Unregistering inside onLocation changes the manager's listener list while it
                    // is being walked. Two listeners make sure the second one is still reached and
                    // each is told once.
                    manager.unRegisterLocationListener(this);
                    told.add(response);
                }
            });
        }

        idleMain();
        assertEquals(2, told.size());
        assertEquals(location, DataManager.getInstance(app).getLocation());
    }

    /** Destroyed, the manager unbinds the service, and the next one binds it again. */
    @Test
    public void aDestroyedManagerUnbindsAndIsMadeAnew() {
        GoogleServicesDataManager manager = GoogleServicesDataManager.getInstance(app);
        idleMain();
        // The bound count is taken after idling, so it already includes this manager's own
        // binding.
        int bound = shadowOf(app).getBoundServiceConnections().size();

        manager.onDestroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNotSame(manager, GoogleServicesDataManager.getInstance(app));
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }
}

package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.mivinix.mastermind.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest extends AppTestSupport {

    /** Not yet allowed to run in the background, the app opens the system's request for it. */
    @Test
    public void theBatteryExemptionRequestOpens() {
        addActivity("com.android.settings", Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, "package",
                Intent.CATEGORY_DEFAULT);

        PermissionsManager.getInstance(app).requestBatteryOptimizationPermission(true);

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
    }
}

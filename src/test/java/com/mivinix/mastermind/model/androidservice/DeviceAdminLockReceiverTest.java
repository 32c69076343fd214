package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.PermissionsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminLockReceiverTest extends AppTestSupport {

    @Test
    public void deviceAdminEnabledAndDisabledSetTheUnlockPermission() {
        DeviceAdminLockReceiver receiver = new DeviceAdminLockReceiver();
        receiver.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertTrue(PermissionsManager.getInstance(app).isUnlockGranted());
        receiver.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertFalse(PermissionsManager.getInstance(app).isUnlockGranted());
    }
}

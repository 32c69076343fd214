/*
 * Builds the capability report that ClientManager sends to the server. It uses two device facts,
 * read fresh each time: whether the device has telephony hardware and which runtime permissions
 * PermissionsManager reports as granted. getStatus turns each capability's pair of facts into
 * NOT_CAPABLE, CAPABLE or PERMISSION.
 */
package com.mivinix.mastermind.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velvino.common.model.api.Capabilities;
import com.velvino.common.model.api.CapabilityStatus;
import com.velvino.common.model.api.MastermindCapability;

/**
 * Says what this phone can do for Mastermind: CAPABLE when the device has what a capability
 * needs, PERMISSION when the app also holds the permission it needs.
 */
public class CapabilitiesManager {

    private static final String TAG = CapabilitiesManager.class.getSimpleName();

    private static final Object lock = new Object();
    private static CapabilitiesManager INSTANCE = null;

    private final Context context;
    private final PermissionsManager permissionsManager;

    private CapabilitiesManager(Context context) {
        this.context = context.getApplicationContext();
        permissionsManager = PermissionsManager.getInstance(this.context);
    }

    public static CapabilitiesManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new CapabilitiesManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Built anew on each call, so granted or revoked permissions count at once.
     */
    public Capabilities getCapabilities() {
        boolean hasTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // Read once and shared by the four call capabilities below, which therefore always have
        // the same status.
        boolean hasPhonePermission = permissionsManager.isGranted(PermissionsManager.PHONE_PERMISSION);

        Capabilities capabilities = new Capabilities();
        // Example: a tablet without telephony gets NOT_CAPABLE for all four call capabilities even
        // with the phone permission granted. A phone without the permission gets CAPABLE, and a
        // phone with it gets PERMISSION.
        capabilities.setCapabilityStatus(MastermindCapability.ACCEPT_CALL, getStatus(hasTelephony, hasPhonePermission));
        capabilities.setCapabilityStatus(MastermindCapability.CALL_EVENTS, getStatus(hasTelephony, hasPhonePermission));
        capabilities.setCapabilityStatus(MastermindCapability.MAKE_CALL, getStatus(hasTelephony, hasPhonePermission));
        capabilities.setCapabilityStatus(MastermindCapability.REJECT_CALL, getStatus(hasTelephony, hasPhonePermission));
        // Calendar is treated as available on every device, so only the permission decides between
        // PERMISSION and CAPABLE; it is never NOT_CAPABLE.
        capabilities.setCapabilityStatus(MastermindCapability.GET_CALENDAR,
                getStatus(true, permissionsManager.isGranted(PermissionsManager.CALENDAR_PERMISSION)));
        // Ringing needs no permission.
        capabilities.setCapabilityStatus(MastermindCapability.RING_DEVICE, getStatus(true, true));
        return capabilities;
    }

    /**
     * Hardware is checked first, so a granted permission never makes up for a missing capability.
     */
    private CapabilityStatus getStatus(boolean isCapable, boolean isGranted) {
        if (!isCapable) {
            return CapabilityStatus.NOT_CAPABLE;
        }
        return isGranted ? CapabilityStatus.PERMISSION : CapabilityStatus.CAPABLE;
    }
}

/*
 * Mirrors whether the app is an active device administrator into PermissionsManager's unlock-phone
 * permission; the password callbacks do nothing.
 */
package com.mivinix.mastermind.model.androidservice;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinix.mastermind.model.PermissionsManager;

public class DeviceAdminLockReceiver extends DeviceAdminReceiver {

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
      PermissionsManager.getInstance(context).setUnlockPhonePermission(true);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
      PermissionsManager.getInstance(context).setUnlockPhonePermission(false);
    }

   @Override
   public CharSequence onDisableRequested(Context context, Intent intent) {
    // The system shows this text to the user as a warning before administrator rights are removed.
    return "You will lose the ability to Start Casting or Launch Applications via Mastermind. Are you sure?"; 
   }
}

/*
 * Ignores the intent's contents and does all its work through the application manager's
 * getInstance call.
 */
package com.mivinix.mastermind.model.androidservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinix.mastermind.model.MastermindApplicationManager;

public class BootCompletedReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Obtaining the manager initializes the application after boot
    MastermindApplicationManager.getInstance(context);
  }
}

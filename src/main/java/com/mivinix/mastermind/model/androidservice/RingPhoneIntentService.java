package com.mivinix.mastermind.model.androidservice;

import android.app.IntentService;
import android.content.Intent;

import com.mivinix.mastermind.model.RingPhoneManager;

/**
 * Handles the "Stop Ringing" action of RingPhoneManager's notification.
 */
public class RingPhoneIntentService extends IntentService {
    private static final String TAG = "RingPhoneIntentService";

    private static final String ACTION_STOP = "com.mivinix.mastermind.services.action.STOP";

    public RingPhoneIntentService() {
        super(TAG);
    }

    /**
     * RingPhoneManager stops only through its own receiver, which exists once the manager is built,
     * so the manager is obtained before the stop command is broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            RingPhoneManager.getInstance(getApplicationContext());
            Intent stopIntent = new Intent(RingPhoneManager.ACTION_RING_PHONE);
            stopIntent.putExtra(RingPhoneManager.EXTRA_COMMAND, RingPhoneManager.STOP_RINGING_COMMAND);
            sendBroadcast(stopIntent);
        }
    }
}

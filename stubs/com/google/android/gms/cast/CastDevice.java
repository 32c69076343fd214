// Stand-in for Google Cast (the receiver app runs on a Cast TV, which is not here): a stand-in Cast
// TV. A run makes one and adds it to the stand-in network (MediaRouter.addTv); the TV keeps the
// messages sent to it and can send messages to the phone.
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastDevice implements Serializable {

    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String deviceId;
    private final String friendlyName;
    /** Messages the phone sent, in order. */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    /** Message callbacks registered through Cast.CastApi, by namespace. */
    final Map<String, Cast.MessageReceivedCallback> messageCallbacks = new ConcurrentHashMap<>();

    /** Run hook: a Cast TV with this id and name. */
    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    /** The route extras hold the device itself (they never leave the process here). */
    public static CastDevice getFromBundle(Bundle extras) {
        return (extras == null) ? null : (CastDevice) extras.getSerializable(EXTRA_CAST_DEVICE);
    }

    public void putInBundle(Bundle bundle) {
        bundle.putSerializable(EXTRA_CAST_DEVICE, this);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    void keepMessage(String message) {
        messages.add(message);
    }

    /** Run hook: the messages sent to this TV through Cast.CastApi.sendMessage, oldest first. */
    public List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    /**
     * Run hook: the receiver app on this TV sends a message; every message callback registered for
     * it gets it through the main looper.
     */
    public void sendToPhone(final String message) {
        for (final Map.Entry<String, Cast.MessageReceivedCallback> entry
                : messageCallbacks.entrySet()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    entry.getValue().onMessageReceived(CastDevice.this, entry.getKey(), message);
                }
            });
        }
    }
}

/*
 * Reports this phone to the server through MessageQueue as two kinds of event. A client update
 * carries the tracking id, capabilities and Firebase token, and a user-data update lists the
 * device's accounts. The tracking id is built on the fixed per-install id, while every event gets
 * a fresh id of its own from UniqueIdCreator.
 */
package com.mivinix.mastermind.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.velvino.common.model.api.UserData;
import com.velvino.common.model.api.client.Client;
import com.velvino.common.model.api.client.ClientType;
import com.velvino.common.model.api.client.Platform;
import com.velvino.common.model.api.event.EventHelper;
import com.velvino.common.utils.TrackingIdUtils;

/**
 * This phone as a Mastermind client: its fixed device id, and the client and account data it
 * reports to the server.
 */
public class ClientManager {

    private static final String TAG = ClientManager.class.getSimpleName();

    private static final String ACCOUNTS_LABEL = "accounts";
    private static final String KEY_EMAIL = "email";

    private static final Object lock = new Object();
    private static ClientManager INSTANCE = null;

    private final Context context;

    private ClientManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ClientManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new ClientManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Stored once per install, so every message is encrypted and decrypted with the same key.
     */
    public String getUniqueDeviceID() {
        // This id is separate from the getUniqueString ids that each request and event gets.
        return UniqueIdCreator.getInstance(context).getFixedUniqueString();
    }

    /**
     * Sends the client (its id, capabilities and Firebase token) as a client update event. The
     * event carries no response code, so it never triggers another upload.
     */
    public void sendClientInfo() {
        Client client = new Client();
        // The tracking id combines the phone client type, the Android platform and the fixed
        // device id, so it stays the same for this install.
        client.setTrackingId(TrackingIdUtils.createClientTrackingId(ClientType.PHONE, Platform.ANDROID, getUniqueDeviceID()));
        client.setCapabilities(CapabilitiesManager.getInstance(context).getCapabilities());
        // May be null when no Firebase token is stored yet; the event is sent anyway.
        client.setFirebaseRegistrationToken(AuthenticationManager.getInstance(context).getFirebaseRegistrationToken());

        MessageQueue.getInstance(context).onOutgoingMessage(
                EventHelper.createClientUpdateEvent(UniqueIdCreator.getInstance(context).getUniqueString(), client));
    }

    /**
     * Sends the device's accounts as the "accounts" user data: "size", then "n.key" ("email" for
     * an account named by an address, else the account type) and "n.value" (the account name).
     */
    public void sendAccounts() {
        // getAccounts returns the accounts this app is allowed to see; with none, the event still
        // goes out with size 0.
        Account[] accounts = AccountManager.get(context).getAccounts();

        UserData userData = new UserData(System.currentTimeMillis());
        userData.getMap().put("size", String.valueOf(accounts.length));
        // Example: accounts named "x@y" of type t1 and "z" of type t2 give size=2, 0.key=email,
        // 0.value=x@y, 1.key=t2 and 1.value=z.
        for (int i = 0; i < accounts.length; i++) {
            String name = accounts[i].name;
            userData.getMap().put(i + ".key", name.contains("@") ? KEY_EMAIL : accounts[i].type);
            userData.getMap().put(i + ".value", name);
        }

        MessageQueue.getInstance(context).onOutgoingMessage(
                EventHelper.createUserDataUpdateEvent(UniqueIdCreator.getInstance(context).getUniqueString(), ACCOUNTS_LABEL, userData));
    }
}

package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.ui.ModelTesterActivity;
import com.velvino.common.model.api.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ClientManagerTest extends AppTestSupport {

    /** The test screen reports the phone's accounts to the server, encrypted with the device id. */
    @Test
    public void accountsEventReachesTheServer() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("Ann", "com.example.chat"));

        Robolectric.buildActivity(ModelTesterActivity.class).setup();

        JSONObject json = awaitData(1).get(0);
        assertEquals("accounts", json.getString("label"));
        Map<String, String> expected = new TreeMap<>();
        expected.put("size", "2");
        expected.put("0.key", "email");
        expected.put("0.value", "ann@example.com");
        expected.put("1.key", "com.example.chat");
        expected.put("1.value", "Ann");
        assertEquals(expected, new UserData(json.getJSONObject("user_data")).getMap());
    }
}

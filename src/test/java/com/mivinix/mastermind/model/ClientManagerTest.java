package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.ui.ModelTesterActivity;
import com.velvino.common.model.api.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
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

    /** The ids the app gives its messages do not repeat when its process starts again. */
    @Test
    public void messageIdsDoNotRepeatAfterARestart() throws Exception {
        assertNotEquals(firstIdAfterAStart(), firstIdAfterAStart());
    }

    /** The first message id in a new process, which loads UniqueIdCreator afresh. */
    private String firstIdAfterAStart() throws Exception {
        String name = UniqueIdCreator.class.getName();
        ClassLoader parent = UniqueIdCreator.class.getClassLoader();
        byte[] bytes;
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            bytes = in.readAllBytes();
        }
        ClassLoader process = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (!className.equals(name)) {
                    return super.loadClass(className, resolve);
                }
                Class<?> loaded = findLoadedClass(className);
                return loaded != null ? loaded : defineClass(name, bytes, 0, bytes.length);
            }
        };
        Class<?> creator = process.loadClass(name);
        Object instance = creator.getMethod("getInstance", Context.class).invoke(null, app);
        return (String) creator.getMethod("getUniqueString").invoke(instance);
    }
}

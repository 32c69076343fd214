package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.AuthenticationManager;
import com.mivinix.mastermind.model.MastermindApplicationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseRegistrationServiceTest extends AppTestSupport {

    @Test
    public void bootAndSignInChangesRegisterTheTokenAndARefreshForcesIt() throws Exception {
        AuthenticationManager auth = AuthenticationManager.getInstance(app);
        // A boot starts a new process: the stored sign-in stays, the running manager is gone.
        auth.unRegisterStateChangeListener(MastermindApplicationManager.getInstance(app));
        Field instance = MastermindApplicationManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        signIn();
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(runRegistration().getBooleanExtra(FirebaseTokenMonitorService.FORCE_REFRESH, false));
        assertTrue(auth.hasFirebaseRegistrationToken());
        String token = auth.getFirebaseRegistrationToken();
        assertEquals(Arrays.asList(token), sentTokens(1));

        auth.forceLogout();
        runRegistration();
        assertFalse(auth.hasFirebaseRegistrationToken());

        signIn();
        runRegistration();
        assertTrue(auth.hasFirebaseRegistrationToken());
        assertFalse(token.equals(auth.getFirebaseRegistrationToken()));
        assertEquals(Arrays.asList(token, auth.getFirebaseRegistrationToken()), sentTokens(2));

        Robolectric.buildService(FirebaseTokenMonitorService.class).create().get().onTokenRefresh();
        assertFalse(auth.hasFirebaseRegistrationToken());
        assertTrue(runRegistration().getBooleanExtra(FirebaseTokenMonitorService.FORCE_REFRESH, false));
        assertTrue(auth.hasFirebaseRegistrationToken());
        assertEquals(auth.getFirebaseRegistrationToken(), sentTokens(3).get(2));
    }

    /** The Firebase tokens of the client updates that reached the server, once count messages have come. */
    private List<String> sentTokens(int count) throws Exception {
        List<String> tokens = new ArrayList<>();
        for (JSONObject data : awaitData(count)) {
            if (data.has("client")) {
                tokens.add(data.getJSONObject("client").getString("firebase_registration_token"));
            }
        }
        return tokens;
    }

    /** Runs the registration service the app started, to its end; returns its start intent. */
    private Intent runRegistration() throws Exception {
        Intent start = shadowOf(app).getNextStartedService();
        while (!FirebaseRegistrationService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        ServiceController<FirebaseRegistrationService> controller =
                Robolectric.buildService(FirebaseRegistrationService.class, start).create().startCommand(0, 1);
        await(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        return start;
    }
}

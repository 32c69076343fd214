package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;

import com.mivinix.mastermind.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntelligencePacksManagerTest extends AppTestSupport {

    /** The server checks a pack's passcode: an invalid one is refused, a valid one is kept. */
    @Test
    public void aPasscodeIsKeptOnlyWhenTheServerFindsItValid() throws Exception {
        signIn();
        IntelligencePacksManager packs = IntelligencePacksManager.getInstance(app);
        final List<String> results = new ArrayList<>();
        packs.registerListener(new IntelligencePacksManager.IntelligencePacksManagerListener() {
            @Override
            public void onRegistrationCompleted(boolean success, String responseMessage, int position) {
                results.add(success + " " + responseMessage + " " + position);
            }

            @Override
            public void onRequestCompleted(boolean success) {
            }

            @Override
            public void onUnregistrationCompleted(boolean success) {
            }

            @Override
            public void onMembershipChanged() {
            }
        });
        IntelligencePacksManager.IntelligencePack sales = packs.getAvailableIntelligencePacks().get(2);

        server.answer("memberships", "{\"authentication_status\":\"invalid\"}");
        packs.registerPack(sales, "0000", 2);
        await(() -> results.size() == 1);
        assertEquals("false invalid 2", results.get(0));
        assertEquals("", packs.getCodeForPack(sales));

        server.answer("memberships", "{\"authentication_status\":\"valid\"}");
        packs.registerPack(sales, "1234", 2);
        await(() -> results.size() == 2);
        assertEquals("true Success 2", results.get(1));
        assertEquals("1234", packs.getCodeForPack(sales));
    }
}

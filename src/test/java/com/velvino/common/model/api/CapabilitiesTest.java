package com.velvino.common.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvino.common.model.api.client.Client;
import com.velvino.common.model.api.client.ClientCriteria;

import org.json.JSONObject;
import org.junit.Test;

public class CapabilitiesTest {

    private static Capabilities set(CapabilityStatus acceptCall, MastermindCapability extra) {
        Capabilities capabilities = new Capabilities();
        capabilities.setCapabilityStatus(MastermindCapability.GET_CALENDAR, CapabilityStatus.CAPABLE);
        capabilities.setCapabilityStatus(MastermindCapability.RING_DEVICE, CapabilityStatus.CAPABLE);
        capabilities.setCapabilityStatus(extra, acceptCall);
        return capabilities;
    }

    private static boolean match(Capabilities criteriaSet, Capabilities clientSet) {
        ClientCriteria criteria = new ClientCriteria();
        criteria.setCapabilities(criteriaSet);
        Client client = new Client();
        client.setCapabilities(clientSet);
        return criteria.isMatch(client);
    }

    /**
     * Tester's three sets: A needs ACCEPT_CALL permission, B only the capability, C lacks it.
     */
    @Test
    public void criteriaMatchTesterSets() {
        Capabilities a = set(CapabilityStatus.PERMISSION, MastermindCapability.ACCEPT_CALL);
        Capabilities b = set(CapabilityStatus.CAPABLE, MastermindCapability.ACCEPT_CALL);
        Capabilities c = set(CapabilityStatus.CAPABLE, MastermindCapability.REJECT_CALL);

        assertTrue(match(a, a));
        assertFalse(match(a, b));
        assertFalse(match(a, c));
        assertTrue(match(b, a));
        assertTrue(match(b, b));
        assertFalse(match(b, c));
        assertTrue(match(new Capabilities(), c));
    }

    @Test
    public void membershipsSurviveStorage() throws Exception {
        String stored = "{\"memberships\":[{\"type\":\"beta_instant_access\"},{\"type\":\"no_such_type\"}],"
                + "\"capabilities\":{\"call_events\":\"permission\",\"make_call\":\"capable\"}}";
        Memberships memberships = new Memberships(new JSONObject(new Memberships(new JSONObject(stored)).toJSONObject().toString()));
        assertTrue(memberships.isValid());
        assertEquals(1, memberships.getMemberships().size());
        assertEquals(MembershipType.BETA_INSTANT_ACCESS, memberships.getMemberships().get(0).getType());
        assertTrue(memberships.getCapabilities().getCapabilityStatus(MastermindCapability.CALL_EVENTS).isHasPermission());
        assertFalse(memberships.getCapabilities().getCapabilityStatus(MastermindCapability.MAKE_CALL).isHasPermission());
        assertFalse(new Memberships(new JSONObject("{\"capabilities\":{}}")).isValid());
    }
}

/*
 * Holds the required capability statuses a client must meet and tests clients against them. The
 * setter replaces null with an empty Capabilities, so isMatch can always look up a required
 * status.
 */
package com.velvino.common.model.api.client;

import com.velvino.common.model.api.Capabilities;
import com.velvino.common.model.api.CapabilityStatus;
import com.velvino.common.model.api.MastermindCapability;

public class ClientCriteria {
    private Capabilities capabilities = new Capabilities();

    public void setCapabilities(Capabilities capabilities) {
        this.capabilities = capabilities == null ? new Capabilities() : capabilities;
    }

    /**
     * A client matches when, for every capability the criteria set, its status is at least the
     * required one (PERMISSION satisfies CAPABLE, not the reverse); other capabilities are ignored.
     */
    public boolean isMatch(Client client) {
        // Every capability is checked, so each one unset in the criteria is still compared against
        // whatever required status getCapabilityStatus reports for it.
        for (MastermindCapability capability : MastermindCapability.values()) {
            CapabilityStatus required = capabilities.getCapabilityStatus(capability);
            // The first capability whose status orders below the required one rejects the client;
            // later capabilities are not examined.
            if (client.getCapabilities().getCapabilityStatus(capability).compareTo(required) < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "ClientCriteria{capabilities=" + capabilities.getStatusString() + "}";
    }
}

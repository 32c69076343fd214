/*
 * A client record: tracking id, FCM registration token and capabilities, serialized to JSON for
 * the server. ClientCriteria.isMatch reads the capabilities through the package-private getter.
 */
package com.velvino.common.model.api.client;

import com.velvino.common.model.api.Capabilities;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class Client {
    private String trackingId;
    private String firebaseRegistrationToken;
    /**
     * This field starts empty and the setter never stores null, so toJSONObject and
     * ClientCriteria.isMatch can always dereference it.
     */
    private Capabilities capabilities = new Capabilities();

    /**
     * The client's own id, as TrackingIdUtils.createClientTrackingId builds it.
     */
    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * The token the server addresses this client's FCM messages to; null when it has none.
     */
    public void setFirebaseRegistrationToken(String firebaseRegistrationToken) {
        this.firebaseRegistrationToken = firebaseRegistrationToken;
    }

    public void setCapabilities(Capabilities capabilities) {
        this.capabilities = capabilities == null ? new Capabilities() : capabilities;
    }

    /**
     * Package-private so ClientCriteria in this package can compare capabilities without exposing
     * them publicly.
     */
    Capabilities getCapabilities() {
        return capabilities;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "tracking_id", trackingId);
        JsonUtils.put(json, "firebase_registration_token", firebaseRegistrationToken);
        JsonUtils.put(json, "capabilities", capabilities.toJSONObject());
        return json;
    }
}

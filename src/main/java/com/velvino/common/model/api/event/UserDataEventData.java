/*
 * Sends a block of user data with its label as an EVENT of category USER_DATA, service USER and
 * method UPDATE. putPayload writes both fields under "label" and "user_data", and the private
 * constructor reads them back from the same keys.
 */
package com.velvino.common.model.api.event;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.UserData;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * User data filed under a label, such as "accounts".
 */
public class UserDataEventData extends MessageData {
    private final String label;
    private final UserData userData;

    public UserDataEventData(String trackingId, String label, UserData userData) {
        super(trackingId, MessageType.EVENT, MessageCategory.USER_DATA, MessageService.USER, MessageMethod.UPDATE);
        this.label = label;
        this.userData = userData;
    }

    public UserDataEventData(String json) {
        this(JsonUtils.parse(json));
    }

    private UserDataEventData(JSONObject json) {
        super(json);
        // The key here must match the one putPayload writes, or the label is lost on a round trip.
        label = JsonUtils.getString(json, "label");
        JSONObject userDataJson = json == null ? null : json.optJSONObject("user_data");
        // A missing or non-object "user_data" leaves userData null.
        userData = userDataJson == null ? null : new UserData(userDataJson);
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "label", label);
        JsonUtils.put(json, "user_data", userData == null ? null : userData.toJSONObject());
    }
}

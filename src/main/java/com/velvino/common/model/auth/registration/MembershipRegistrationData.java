/*
 * Payload of a membership registration message (type REGISTRATION, category MEMBERSHIPS, service
 * MEMBERSHIP); the method passed in tells register, request and remove apart. It writes the
 * membership type and, when given, the authentication info.
 */
package com.velvino.common.model.auth.registration;

import com.velvino.common.model.api.MembershipType;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.auth.AuthenticationInfo;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class MembershipRegistrationData extends MessageData {
    private final MembershipType membershipType;
    private final AuthenticationInfo authenticationInfo;

    public MembershipRegistrationData(String trackingId, MessageMethod method, MembershipType membershipType,
                                      AuthenticationInfo authenticationInfo) {
        // No response code is set here, unlike the response data classes.
        super(trackingId, MessageType.REGISTRATION, MessageCategory.MEMBERSHIPS, MessageService.MEMBERSHIP, method);
        this.membershipType = membershipType;
        // May be null; RegistrationHelper passes null for the request and remove methods.
        this.authenticationInfo = authenticationInfo;
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "membership_type", membershipType);
        // A null authenticationInfo drops the key, so request and remove messages carry only
        // "membership_type".
        JsonUtils.put(json, "authentication_info", authenticationInfo == null ? null : authenticationInfo.toJSONObject());
    }
}

/*
 * Reads the authentication status from a registration answer and reports INVALID whenever that
 * status is missing or unknown.
 */
package com.velvino.common.model.auth.response;

import com.velvino.common.model.auth.AuthenticationStatus;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's plain HTTP answer to a membership registration: {"authentication_status":"valid"}.
 */
public class MembershipRegistrationResponseData {
    private final AuthenticationStatus authenticationStatus;

    public MembershipRegistrationResponseData(JSONObject json) throws JSONException {
        // The lookup ignores case, so "valid" and "VALID" both match. A missing key, JSON null or
        // an unknown name is stored as null rather than throwing.
        authenticationStatus = JsonUtils.getEnum(json, "authentication_status", AuthenticationStatus.class);
    }

    /**
     * INVALID when the answer has no known status.
     */
    public AuthenticationStatus getAuthenticationStatus() {
        // A null stored status is reported as INVALID, so callers never see null.
        return authenticationStatus != null ? authenticationStatus : AuthenticationStatus.INVALID;
    }
}

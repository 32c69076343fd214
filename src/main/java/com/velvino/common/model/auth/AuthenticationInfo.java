/*
 * Pairs an identity provider with optional passcode credentials and writes both as one JSON object
 * for a registration message.
 */
package com.velvino.common.model.auth;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class AuthenticationInfo {
    private final Provider provider;
    private final PasscodeCredentials credentials;

    public AuthenticationInfo(Provider provider, PasscodeCredentials credentials) {
        this.provider = provider;
        this.credentials = credentials;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        // The enum is written as its lower-case name, e.g. GOOGLE becomes "google".
        JsonUtils.put(json, "provider", provider);
        // Null credentials, as for a provider-vouched sign-in, leave out the "credentials" key.
        JsonUtils.put(json, "credentials", credentials == null ? null : credentials.toJSONObject());
        return json;
    }
}

/*
 * Holds a passcode and writes it as {"passcode": ...}; a null passcode gives an empty object.
 */
package com.velvino.common.model.auth;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class PasscodeCredentials {
    private final String passCode;

    public PasscodeCredentials(String passCode) {
        this.passCode = passCode;
    }

    /**
     * Package-private, so only AuthenticationInfo in this package serializes it.
     */
    JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "passcode", passCode);
        return json;
    }
}

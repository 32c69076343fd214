/*
 * Outcome of a membership registration, read and written as "valid" or "invalid" through
 * JsonUtils.
 */
package com.velvino.common.model.auth;

import com.velvino.common.utils.JsonUtils;

public enum AuthenticationStatus {
    VALID, INVALID;

    public String getName() {
        return JsonUtils.name(this);
    }
}

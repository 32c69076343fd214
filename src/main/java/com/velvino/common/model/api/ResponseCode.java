/*
 * Maps each listed status to its numeric code, with UNKNOWN as the fallback.
 */
package com.velvino.common.model.api;

/**
 * HTTP status codes.
 */
public enum ResponseCode {
    OK(200), BAD_REQUEST(400), UNAUTHORIZED(401), FORBIDDEN(403), NOT_FOUND(404),
    METHOD_NOT_ALLOWED(405), UPGRADE_REQUIRED(426), PRECONDITION_REQUIRED(428),
    INTERNAL_SERVER_ERROR(500), NOT_IMPLEMENTED(501), UNKNOWN(-1);

    private final int code;

    ResponseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * UNKNOWN for any code not listed.
     */
    public static ResponseCode getByCode(int code) {
        // The values are scanned linearly. For example, 404 returns NOT_FOUND, while 302 matches
        // nothing and falls through to UNKNOWN.
        for (ResponseCode responseCode : values()) {
            if (responseCode.code == code) {
                return responseCode;
            }
        }
        return UNKNOWN;
    }
}

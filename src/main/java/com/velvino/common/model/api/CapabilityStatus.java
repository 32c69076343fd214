/*
 * Lists capability statuses; their ordinals 0, 1 and 2 become the digits of
 * Capabilities.getStatusString.
 */
package com.velvino.common.model.api;

/**
 * Ordered: CAPABLE means the client can do it, PERMISSION means it can and is allowed to, so
 * PERMISSION satisfies CAPABLE. Unset capabilities are NOT_CAPABLE.
 */
public enum CapabilityStatus {
    NOT_CAPABLE, CAPABLE, PERMISSION;

    public boolean isHasPermission() {
        return this == PERMISSION;
    }
}

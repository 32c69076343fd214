/*
 * Lists the capabilities; each sits at its ordinal plus one, so ACCEPT_CALL is position 1 and
 * RING_DEVICE is 6.
 */
package com.velvino.common.model.api;

public enum MastermindCapability implements Capability {
    ACCEPT_CALL, CALL_EVENTS, GET_CALENDAR, MAKE_CALL, REJECT_CALL, RING_DEVICE;

    @Override
    public int getPosition() {
        return ordinal() + 1;
    }

    public static int getMaxPosition() {
        return values().length;
    }
}

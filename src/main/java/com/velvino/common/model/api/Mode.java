/*
 * Marks whether a message is a live run or a test run.
 */
package com.velvino.common.model.api;

/**
 * LIVE is the default. Responders skip their side effects for TEST messages.
 */
public enum Mode {
    LIVE, TEST;

    public boolean isTest() {
        return this == TEST;
    }
}

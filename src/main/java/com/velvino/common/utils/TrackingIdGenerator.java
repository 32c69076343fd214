/*
 * Hands out numbered tracking ids; each instance keeps its own counter, which starts at 0 and so
 * gives 1 first.
 */
package com.velvino.common.utils;

/**
 * Gives the prefix followed by a 7-digit counter starting at 1, e.g. "TEST0000001".
 */
public class TrackingIdGenerator {
    private final String prefix;
    private int counter;

    public TrackingIdGenerator(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    /**
     * synchronized, so threads sharing one generator never get the same number.
     */
    public synchronized String getNext() {
        counter++;
        // %07d sets a minimum width: 42 becomes "0000042", and numbers past 9999999 simply grow to
        // eight digits or more.
        return String.format("%s%07d", prefix, counter);
    }
}

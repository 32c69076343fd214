/*
 * Declares the one-based slot position that Capabilities uses to index statuses.
 */
package com.velvino.common.model.api;

/**
 * A capability has a fixed position, its slot in Capabilities, counted from 1.
 */
public interface Capability {

    int getPosition();
}

/*
 * Written as "google" or "self" by JsonUtils and used as the first part of user tracking ids.
 */
package com.velvino.common.model.auth;

/**
 * Who vouches for a user: an outside account provider or the service itself (a passcode).
 */
public enum Provider {
    GOOGLE, SELF
}

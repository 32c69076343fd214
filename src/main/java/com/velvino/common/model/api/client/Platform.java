/*
 * The platforms a client can run on.
 */
package com.velvino.common.model.api.client;

public enum Platform {
    ANDROID, ALEXA
}

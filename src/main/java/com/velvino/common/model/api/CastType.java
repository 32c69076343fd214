/*
 * Lists the kinds of content that can be cast; only video is defined.
 */
package com.velvino.common.model.api;

public enum CastType {
    VIDEO
}

/*
 * Lists where cast content can come from; only a URL is defined.
 */
package com.velvino.common.model.api;

public enum CastSource {
    URL
}

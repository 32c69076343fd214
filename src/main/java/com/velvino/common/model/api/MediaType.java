/*
 * Lists the media kinds an element can carry; only images are defined.
 */
package com.velvino.common.model.api;

public enum MediaType {
    IMAGE
}

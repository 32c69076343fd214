/*
 * The one kind of shared content, used as ReferencedContent's type.
 */
package com.velvino.common.model.api;

public enum ReferencedContentType {
    TEXT
}

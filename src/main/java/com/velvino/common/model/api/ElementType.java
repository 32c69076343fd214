/*
 * Tells a plain element apart from a collection that holds child elements.
 */
package com.velvino.common.model.api;

public enum ElementType {
    GENERIC, COLLECTION
}

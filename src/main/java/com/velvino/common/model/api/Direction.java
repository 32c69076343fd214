/*
 * Gives the direction of a call or exchange: FROM, TO or BOTH.
 */
package com.velvino.common.model.api;

public enum Direction {
    FROM, TO, BOTH
}

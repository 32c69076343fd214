/*
 * Names the kinds of Android intent operation; only starting an activity is defined.
 */
package com.velvino.common.model.api;

public enum AndroidIntentOperation {
    START_ACTIVITY
}

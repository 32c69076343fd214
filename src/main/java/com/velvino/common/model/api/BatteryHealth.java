/*
 * Lists the health conditions a battery reading can report, including UNKNOWN.
 */
package com.velvino.common.model.api;

public enum BatteryHealth {
    GOOD, COLD, DEAD, OVERHEAT, OVER_VOLTAGE, UNSPECIFIED_FAILURE, UNKNOWN
}

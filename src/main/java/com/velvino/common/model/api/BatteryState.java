/*
 * Lists battery charge states, with separate states for charging over USB, AC and wireless.
 */
package com.velvino.common.model.api;

public enum BatteryState {
    CHARGING_USB, CHARGING_AC, CHARGING_WIRELESS, DISCHARGING, NOT_CHARGING, FULL, UNKNOWN
}

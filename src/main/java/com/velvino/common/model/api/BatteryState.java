package com.velvino.common.model.api;

public enum BatteryState {
    CHARGING_USB
}

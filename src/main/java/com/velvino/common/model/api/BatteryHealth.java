package com.velvino.common.model.api;

public enum BatteryHealth {
    GOOD
}

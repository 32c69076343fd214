package com.velvino.common.model.api;

public enum ActionType {
    WEB_URL, ANDROID_INTENT, IOS_INTENT
}

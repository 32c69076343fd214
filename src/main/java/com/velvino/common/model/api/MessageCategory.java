/*
 * Lists the message categories and maps each to and from its wire name through JsonUtils, so the
 * name that getName gives is the one getByName looks up.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

public enum MessageCategory {
    APP_USAGE, BATTERY, BLUETOOTH, CALENDAR, CAMPAIGN, CARDS, CASTING, CLIENT, CONTACTS, CONTENT,
    DO_NOT_DISTURB, LAUNCH, LOCATION, MEMBERSHIPS, MESSAGING, NAVIGATION, NETWORK_USAGE, NOTIFICATIONS,
    RING, TELEPHONY, THINGS, USER_DATA, WIFI;

    public String getName() {
        return JsonUtils.name(this);
    }

    /**
     * Null for a null or unknown name.
     */
    public static MessageCategory getByName(String name) {
        return JsonUtils.byName(MessageCategory.class, name);
    }
}

/*
 * Kinds of message, such as COMMAND or REQUEST. This enum hands both directions of the name
 * conversion to JsonUtils and does no mapping itself.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

public enum MessageType {
    REQUEST, RESPONSE, COMMAND, NOTIFICATION, EVENT, POSTBACK, REGISTRATION;

    public String getName() {
        return JsonUtils.name(this);
    }

    /**
     * Null for a null or unknown name.
     */
    public static MessageType getByName(String name) {
        return JsonUtils.byName(MessageType.class, name);
    }
}

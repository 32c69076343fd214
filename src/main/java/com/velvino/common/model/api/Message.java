/*
 * Holds the envelope fields shared by message classes as protected fields that subclasses fill in,
 * plus presence checks that a subclass can combine into isValid. toString prints the envelope
 * fields and leaves the data part to the subclass's dataString.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.StringUtils;

/**
 * The envelope: tracking id, type, category, time and the (encrypted) data. On the wire its keys
 * are "tracking_id", "type", "category", "time" and "data".
 */
public abstract class Message {
    protected String trackingId;
    protected MessageType type;
    protected MessageCategory category;
    protected long time;
    protected String encryptedData;
    protected boolean isValid;

    public MessageType getType() {
        return type;
    }

    public MessageCategory getCategory() {
        return category;
    }

    public boolean hasTrackingId() {
        return !StringUtils.isEmpty(trackingId);
    }

    public boolean hasType() {
        return type != null;
    }

    public boolean hasCategory() {
        return category != null;
    }

    public boolean hasEncryptedData() {
        return !StringUtils.isEmpty(encryptedData);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{tracking_id=" + trackingId + ", type=" + type + ", category=" + category
                + ", time=" + time + ", " + dataString() + "}";
    }

    /**
     * Each subclass decides how its payload appears in toString; IncomingMessage, for example,
     * shows the decrypted data once it is available.
     */
    protected abstract String dataString();
}

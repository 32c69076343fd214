/*
 * Wraps a message's data in an outgoing envelope. The constructor copies tracking id, type and
 * category from the data and stamps the current time. toJSONObject builds the envelope with the
 * data under "data", either as plain JSON text or encrypted with the key stored by encryptData.
 * Call encryptData before toJSONObject when the data must be encrypted.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;
import com.velvino.common.utils.SecurityUtils;

import org.json.JSONObject;

public class OutgoingMessage<T extends MessageData> extends Message {
    private final T data;
    private String key;

    public OutgoingMessage(T data) {
        this.data = data;
        // The envelope takes its tracking id, type and category from the data, so they always
        // agree with the payload it carries.
        this.trackingId = data.trackingId;
        this.type = data.type;
        this.category = data.category;
        // The time is taken when the message is built, not when it is serialized.
        this.time = System.currentTimeMillis();
        this.isValid = true;
    }

    public T getData() {
        return data;
    }

    public MessagePriority getPriority() {
        return data.priority;
    }

    /**
     * Keeps the key; the data is encrypted when toJSONObject runs, so later changes to it are sent.
     */
    public void encryptData(String key) {
        this.key = key;
    }

    /**
     * Without a key given to encryptData, "data" holds the plain data JSON.
     */
    public JSONObject toJSONObject() {
        // Serializing the data afresh on each call means changes made to the data after
        // construction are included.
        String plain = data.toJSONObject().toString();
        // Each call derives the key bytes from the stored key string and encrypts again. The
        // result also goes into the inherited encryptedData field, which is overwritten on every
        // call.
        encryptedData = key == null ? plain : SecurityUtils.encrypt(SecurityUtils.createSecretKeyBytes(key), plain);
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "tracking_id", trackingId);
        JsonUtils.put(json, "type", type);
        JsonUtils.put(json, "category", category);
        JsonUtils.put(json, "time", time);
        JsonUtils.put(json, "data", encryptedData);
        return json;
    }

    @Override
    protected String dataString() {
        return "data=" + data;
    }
}

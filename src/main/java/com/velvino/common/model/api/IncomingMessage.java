/*
 * Parses an incoming message envelope from a JSON string and marks it valid only when the tracking
 * id, type, category and encrypted data are all present. A valid message can then be decrypted
 * with a key. The decrypted text is kept only if it parses as JSON, and until then toString shows
 * the encrypted form.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;
import com.velvino.common.utils.SecurityUtils;

import org.json.JSONObject;

public class IncomingMessage extends Message {
    private String data;

    /**
     * Null or malformed JSON gives an invalid message; nothing is thrown.
     */
    public IncomingMessage(String json) {
        JSONObject envelope = JsonUtils.parse(json);
        if (envelope != null) {
            trackingId = JsonUtils.getString(envelope, "tracking_id");
            type = MessageType.getByName(JsonUtils.getString(envelope, "type"));
            category = MessageCategory.getByName(JsonUtils.getString(envelope, "category"));
            // time defaults to 0 and takes no part in the validity check.
            time = envelope.optLong("time", 0L);
            encryptedData = JsonUtils.getString(envelope, "data");
        }
        isValid = hasTrackingId() && hasType() && hasCategory() && hasEncryptedData();
    }

    /**
     * False when the message is invalid, the key is wrong or the data garbled or not a JSON object.
     * On success getData() returns the plain data JSON.
     */
    public boolean decryptData(String key) {
        if (!isValid || key == null) {
            return false;
        }
        String plain = SecurityUtils.decrypt(SecurityUtils.createSecretKeyBytes(key), encryptedData);
        // The plain text must parse before it replaces data, so a failed attempt leaves any
        // earlier successful result unchanged.
        if (JsonUtils.parse(plain) == null) {
            return false;
        }
        data = plain;
        return true;
    }

    /**
     * The decrypted data JSON, or null before a successful decryptData.
     */
    public String getData() {
        return data;
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    protected String dataString() {
        return "valid=" + isValid + ", data=" + (data != null ? data : encryptedData);
    }
}

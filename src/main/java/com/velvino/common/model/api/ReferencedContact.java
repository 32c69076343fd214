/*
 * An immutable contact reference: id, name, phone number and email. It is read from and written to
 * JSON under the keys id, name, phone_number and email. Email has no getter and only travels in
 * the JSON form.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;
import com.velvino.common.utils.StringUtils;

import org.json.JSONObject;

public class ReferencedContact {
    private final String id;
    private final String name;
    private final String phoneNumber;
    private final String email;

    public ReferencedContact(String id, String name, String phoneNumber, String email) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    /**
     * This form leaves the id null, so toJSONObject passes a null id to JsonUtils.put.
     */
    public ReferencedContact(String name, String phoneNumber, String email) {
        this(null, name, phoneNumber, email);
    }

    /**
     * Each key is read through JsonUtils.getString, so a missing key yields whatever that method
     * returns for it.
     */
    public ReferencedContact(JSONObject json) {
        this(JsonUtils.getString(json, "id"), JsonUtils.getString(json, "name"),
                JsonUtils.getString(json, "phone_number"), JsonUtils.getString(json, "email"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean hasPhoneNumber() {
        // The test is handed to StringUtils.isEmpty, so whatever that method treats as empty
        // counts as having no phone number.
        return !StringUtils.isEmpty(phoneNumber);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "id", id);
        JsonUtils.put(json, "name", name);
        JsonUtils.put(json, "phone_number", phoneNumber);
        JsonUtils.put(json, "email", email);
        return json;
    }
}

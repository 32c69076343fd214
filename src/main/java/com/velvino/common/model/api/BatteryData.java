/*
 * Holds a battery reading and converts it to and from a JSON object with snake_case keys. The
 * no-argument constructor and the setters build a reading for sending, and the JSONObject
 * constructor reads the same keys back.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class BatteryData {
    private int chargePercentage;
    private BatteryState state;
    private String technology;
    private float tempC;
    private float voltage;
    private BatteryHealth health;

    public BatteryData() {
    }

    public BatteryData(JSONObject json) {
        // optInt yields 0 when "charge_percentage" is missing or not a number, so an absent charge
        // reads as 0%.
        chargePercentage = json.optInt("charge_percentage");
        state = JsonUtils.getEnum(json, "state", BatteryState.class);
        technology = JsonUtils.getString(json, "technology");
        // optDouble yields NaN for a missing key, so an absent temperature or voltage becomes
        // Float.NaN rather than 0.
        tempC = (float) json.optDouble("temp_c");
        voltage = (float) json.optDouble("voltage");
        health = JsonUtils.getEnum(json, "health", BatteryHealth.class);
    }

    public void setChargePercentage(int chargePercentage) {
        this.chargePercentage = chargePercentage;
    }

    public void setState(BatteryState state) {
        this.state = state;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setTempC(float tempC) {
        this.tempC = tempC;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public void setHealth(BatteryHealth health) {
        this.health = health;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "charge_percentage", chargePercentage);
        JsonUtils.put(json, "state", state);
        JsonUtils.put(json, "technology", technology);
        // The floats are widened to double before writing, so 36.6f is written as its double
        // widening, 36.599998474121094, not as 36.6.
        JsonUtils.put(json, "temp_c", (double) tempC);
        JsonUtils.put(json, "voltage", (double) voltage);
        JsonUtils.put(json, "health", health);
        return json;
    }
}

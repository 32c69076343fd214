/*
 * Holds one contact detail (a name, number, email or id) with how often and when it was last
 * contacted, plus the isBest flag that ContactData sets. It converts to and from a JSON object
 * with four keys: ContactData.toJsonString uses toJSONObject and ContactData.getList uses the JSON
 * constructor. No equals is defined, so list membership checks on these items compare references.
 */
package com.mivinix.mastermind.model.datatype;

import android.util.Log;

import com.velvino.common.model.Jsonizable;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class ContactItemData implements Jsonizable {
    private static final String JSON_VALUE = "value";
    private static final String JSON_TIMES_CONTACTED = "timesContacted";
    private static final String JSON_LAST_TIME_CONTACTED = "lastTimeContacted";
    private static final String JSON_IS_BEST = "isBest";

    private String value = null;
    private int timesContacted = 0;
    private long lastTimeContacted = 0;
    private boolean isBest = false;

    public ContactItemData(String value, int timesContacted, long lastTimeContacted) {
        this.value = value;
        this.timesContacted = timesContacted;
        this.lastTimeContacted = lastTimeContacted;
        this.isBest = false;
    }

    /**
     * A missing "value" leaves the field null, missing counts default to 0 and a missing flag to
     * false; a null object leaves every field at its default.
     */
    public ContactItemData(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                value = jsonObject.optString(JSON_VALUE, value);
                timesContacted = jsonObject.optInt(JSON_TIMES_CONTACTED);
                lastTimeContacted = jsonObject.optLong(JSON_LAST_TIME_CONTACTED);
                isBest = jsonObject.optBoolean(JSON_IS_BEST, false);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    public String getValue() {
        return value;
    }

    public int getTimesContacted() {
        return timesContacted;
    }

    public long getLastTimeContacted() {
        return lastTimeContacted;
    }

    public boolean isBest() {
        return isBest;
    }

    public void setIsBest(boolean isBest) {
        this.isBest = isBest;
    }

    @Override
    public String toString() {
        return "ContactItem{" +
                "value='" + value + '\'' +
                ", timesContacted=" + timesContacted +
                ", lastTimeContacted=" + lastTimeContacted +
                ", isBest=" + isBest +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(JSON_VALUE, value);
            jsonObject.put(JSON_TIMES_CONTACTED, timesContacted);
            jsonObject.put(JSON_LAST_TIME_CONTACTED, lastTimeContacted);
            jsonObject.put(JSON_IS_BEST, isBest);
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return jsonObject;
    }

    /**
     * Returns true for every item, including one with a null value.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}

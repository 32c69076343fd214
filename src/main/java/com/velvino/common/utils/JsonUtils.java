/*
 * Gathers the JSON rules the protocol classes share. Null values are never written, and read-side
 * helpers return null or an empty list instead of throwing. Enums are written by name and read
 * back ignoring case, so name and byName round-trip.
 */
package com.velvino.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * JSON helpers shared by the protocol classes. Enums travel as their lower-case constant names.
 */
public class JsonUtils {

    /**
     * Puts the value unless it is null. Only a NaN or infinite number can fail, and none is written.
     */
    public static void put(JSONObject json, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            // Enums are swapped for their lower-case names; other values go to JSONObject.put as
            // they are.
            json.put(key, value instanceof Enum ? name((Enum<?>) value) : value);
        } catch (JSONException e) {
            // The key becomes the exception message, so a failure points at the field that failed.
            throw new IllegalArgumentException(key, e);
        }
    }

    /**
     * Returns null for null, empty or malformed text.
     */
    public static JSONObject parse(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Text that is a JSON array rather than an object, such as "[1]", also lands in the
            // catch and gives null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null when the key is missing or JSON null.
     */
    public static String getString(JSONObject json, String key) {
        // optString turns a non-string value into text, so a number 5 comes back as "5".
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public static <E extends Enum<E>> E getEnum(JSONObject json, String key, Class<E> type) {
        return byName(type, getString(json, key));
    }

    public static String name(Enum<?> constant) {
        // Locale.US keeps the lowercasing the same on every device; in a Turkish locale, "I" would
        // otherwise lower to a dotless i and break byName matching.
        return constant == null ? null : constant.name().toLowerCase(Locale.US);
    }

    /**
     * Null for a null or unknown name.
     */
    public static <E extends Enum<E>> E byName(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        for (E constant : type.getEnumConstants()) {
            // The scan ignores case and returns the first match, so "bad_request" finds
            // BAD_REQUEST.
            if (constant.name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        return null;
    }

    public static JSONArray toArray(Collection<? extends Object> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            // Items are added as they are; a null collection throws.
            array.put(item);
        }
        return array;
    }

    /**
     * The objects of an array; a missing array gives an empty list.
     */
    public static List<JSONObject> objects(JSONObject json, String key) {
        List<JSONObject> objects = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries that aren't objects are skipped: [{"a":1}, 2, null] gives one object.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                objects.add(item);
            }
        }
        return objects;
    }
}

/*
 * Describes something to cast, namely its type, source and list of URLs, and converts it to and
 * from JSON. The URLs are kept as a plain string array.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * What to cast: its type, where it comes from and its URLs.
 */
public class Cast {
    private final CastType type;
    private final CastSource source;
    private final String[] urls;

    public Cast(CastType type, CastSource source, String[] urls) {
        this.type = type;
        this.source = source;
        // A null URL array is replaced by an empty one, so toJSONObject can always wrap it with
        // Arrays.asList.
        this.urls = urls == null ? new String[0] : urls;
    }

    public Cast(JSONObject json) {
        this(JsonUtils.getEnum(json, "type", CastType.class), JsonUtils.getEnum(json, "source", CastSource.class),
                strings(json.optJSONArray("urls")));
    }

    private static String[] strings(JSONArray array) {
        // A missing "urls" array gives length 0, so the loop never reads from the null array.
        String[] strings = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "type", type);
        JsonUtils.put(json, "source", source);
        JsonUtils.put(json, "urls", JsonUtils.toArray(Arrays.asList(urls)));
        return json;
    }
}

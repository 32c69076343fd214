/*
 * A growable list of usage stats serialized as a JSON array under "stats". It uses UsageStat's
 * package-private JSON constructor and writer to convert each entry.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Usage {
    private final List<UsageStat> stats = new ArrayList<>();

    public Usage() {
    }

    public Usage(JSONObject json) {
        // Each object that JsonUtils.objects yields for "stats" becomes one UsageStat, in array
        // order.
        for (JSONObject stat : JsonUtils.objects(json, "stats")) {
            stats.add(new UsageStat(stat));
        }
    }

    /**
     * The list accepts duplicates and null entries are not rejected here.
     */
    public void addStat(UsageStat stat) {
        stats.add(stat);
    }

    public JSONObject toJSONObject() {
        List<JSONObject> statsJson = new ArrayList<>();
        for (UsageStat stat : stats) {
            statsJson.add(stat.toJSONObject());
        }
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "stats", JsonUtils.toArray(statsJson));
        return json;
    }
}

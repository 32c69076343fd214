/*
 * Collects calendar events in the order they were added and writes them as a JSON object whose
 * only key, "events", holds an array of each event's JSON.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Calendar {
    private final List<CalendarEvent> events = new ArrayList<>();

    public void addEvent(CalendarEvent event) {
        events.add(event);
    }

    public JSONObject toJSONObject() {
        // Events are converted one by one, so the array keeps the order in which they were added.
        List<JSONObject> eventsJson = new ArrayList<>();
        for (CalendarEvent event : events) {
            eventsJson.add(event.toJSONObject());
        }
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "events", JsonUtils.toArray(eventsJson));
        return json;
    }
}

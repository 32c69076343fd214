/*
 * Describes one calendar event. Title, description, start and end are fixed at construction, while
 * the all-day flag, the location and the attendee list can be filled in afterwards, before the
 * event is written out as JSON.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CalendarEvent {
    private final String title;
    private final String description;
    private final long start;
    private final long end;
    private boolean allDay;
    private String location;
    private final List<ReferencedContact> attendees = new ArrayList<>();

    public CalendarEvent(String title, String description, long start, long end) {
        this.title = title;
        this.description = description;
        this.start = start;
        this.end = end;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void addAttendee(ReferencedContact attendee) {
        attendees.add(attendee);
    }

    /**
     * Package-private, so it is reached through Calendar.toJSONObject. Each attendee is converted
     * with its own toJSONObject, keeping the order in which they were added.
     */
    JSONObject toJSONObject() {
        List<JSONObject> attendeesJson = new ArrayList<>();
        for (ReferencedContact attendee : attendees) {
            attendeesJson.add(attendee.toJSONObject());
        }
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "title", title);
        JsonUtils.put(json, "description", description);
        // start and end go out as the raw long values given to the constructor; nothing here
        // checks their unit or that start comes before end.
        JsonUtils.put(json, "start", start);
        JsonUtils.put(json, "end", end);
        JsonUtils.put(json, "all_day", allDay);
        JsonUtils.put(json, "location", location);
        JsonUtils.put(json, "attendees", JsonUtils.toArray(attendeesJson));
        return json;
    }
}

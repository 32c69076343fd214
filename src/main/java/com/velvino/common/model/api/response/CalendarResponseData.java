/*
 * Answers the calendar request with type RESPONSE and the request's category, service and method.
 * putPayload writes the calendar under "calendar", or null when there is none.
 */
package com.velvino.common.model.api.response;

import com.velvino.common.model.api.Calendar;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class CalendarResponseData extends MessageData {
    private final Calendar calendar;

    public CalendarResponseData(String trackingId, Calendar calendar) {
        super(trackingId, MessageType.RESPONSE, MessageCategory.CALENDAR, MessageService.CALENDAR, MessageMethod.GET);
        // responseCode is a field of MessageData that the header constructor does not take, so it
        // is set after super.
        this.responseCode = ResponseCode.OK;
        this.calendar = calendar;
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "calendar", calendar == null ? null : calendar.toJSONObject());
    }
}

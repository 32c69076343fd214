/*
 * A get-calendar request whose options handling lives entirely in OptionsRequestData; this class
 * only fixes the category and service.
 */
package com.velvino.common.model.api.request;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.Options;
import com.velvino.common.utils.JsonUtils;

public class CalendarRequestData extends OptionsRequestData {

    public CalendarRequestData(String trackingId, Options options) {
        super(trackingId, MessageCategory.CALENDAR, MessageService.CALENDAR, options);
    }

    public CalendarRequestData(String json) {
        // Parses the string here and calls the protected JSON constructor of OptionsRequestData.
        super(JsonUtils.parse(json));
    }
}

/*
 * Adds no fields to OptionsRequestData and passes the caller's category and service through
 * unchanged.
 */
package com.velvino.common.model.api.request;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.Options;
import com.velvino.common.utils.JsonUtils;

/**
 * App usage and network usage requests, told apart by category.
 */
public class UsageRequestData extends OptionsRequestData {

    public UsageRequestData(String trackingId, MessageCategory category, MessageService service, Options options) {
        super(trackingId, category, service, options);
    }

    public UsageRequestData(String json) {
        // Parses the string here and hands the JSONObject to the parent's protected constructor.
        super(JsonUtils.parse(json));
    }
}

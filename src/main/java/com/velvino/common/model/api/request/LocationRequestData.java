/*
 * A get-location request with type REQUEST, category LOCATION, service LOCATION and method GET,
 * carrying only the MessageData header.
 */
package com.velvino.common.model.api.request;

import com.velvino.common.model.api.LocationOptions;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;

public class LocationRequestData extends MessageData {

    public LocationRequestData(String trackingId, LocationOptions options) {
        super(trackingId, MessageType.REQUEST, MessageCategory.LOCATION, MessageService.LOCATION, MessageMethod.GET);
    }

    public LocationRequestData(String json) {
        // Passes the string to MessageData's String constructor instead of parsing it here as the
        // sibling classes do.
        super(json);
    }
}

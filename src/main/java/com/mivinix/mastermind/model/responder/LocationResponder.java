package com.mivinix.mastermind.model.responder;

import android.content.Context;

import com.mivinix.mastermind.model.GoogleServicesDataManager;
import com.mivinix.mastermind.model.PermissionsManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.Location;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.request.LocationRequestData;
import com.velvino.common.model.api.request.RequestHelper;
import com.velvino.common.model.api.response.ResponseHelper;

/**
 * Answers location requests with the last location the Google services reported.
 */
public class LocationResponder extends BaseResponder {
    public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.REQUEST, MessageCategory.LOCATION);

    private final PermissionsManager permissionsManager;

    public LocationResponder(Context context) {
        super(context);

        permissionsManager = PermissionsManager.getInstance(context);
    }

    @Override
    public void onIncomingMessage(IncomingMessage message) {
        LocationRequestData request = RequestHelper.getLocationRequestData(message);

        if (request.getMethod() != MessageMethod.GET) {
            sendNotSupported(request);
            return;
        }

        if (!permissionsManager.isGranted(PermissionsManager.FINE_LOCATION_PERMISSION)) {
            sendOutgoingMessage(ResponseHelper.createUnauthorizedRequestResponse(request));
            return;
        }

        // DataManager keeps the latest location it was told of; GoogleServicesDataManager keeps
        // the last one the service reported.
        android.location.Location location = dataManager.getLocation();
        if (location == null) {
            location = GoogleServicesDataManager.getInstance(context).getLastKnownLocation();
        }

        if (location == null) {
            sendNotFound(request);
            return;
        }

        Location response = new Location(location.getLatitude(), location.getLongitude(), location.getTime(),
                location.getAccuracy(), location.getAltitude(), location.getSpeed());
        sendOutgoingMessage(ResponseHelper.createGetLocationResponse(request.getTrackingId(), response));
    }
}

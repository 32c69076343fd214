/*
 * Sends each incoming message to the responder whose filters match it. The single shared registry
 * builds its routing table when it is created, registering each responder with its filters. Two
 * maps hold the many-to-many link in both directions, so unregistering can remove a responder from
 * every filter it used and drop filters left empty. getService checks a message against every
 * filter, gathers the matching responders and returns one of them; when none match it returns a
 * fallback that replies with a bad-request response.
 */
package com.mivinix.mastermind.model;

import android.content.Context;

import com.mivinix.mastermind.model.responder.BaseResponder;
import com.mivinix.mastermind.model.responder.CalendarResponder;
import com.mivinix.mastermind.model.responder.CallManagementResponder;
import com.mivinix.mastermind.model.responder.CampaignResponder;
import com.mivinix.mastermind.model.responder.CardsUpdateResponder;
import com.mivinix.mastermind.model.responder.CastResponder;
import com.mivinix.mastermind.model.responder.DeviceResponder;
import com.mivinix.mastermind.model.responder.LaunchResponder;
import com.mivinix.mastermind.model.responder.LocationResponder;
import com.mivinix.mastermind.model.responder.MembershipsResponder;
import com.mivinix.mastermind.model.responder.MessagingResponder;
import com.mivinix.mastermind.model.responder.NavigationResponder;
import com.mivinix.mastermind.model.responder.NotificationResponder;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.Message;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.response.ResponseHelper;

import java.util.HashMap;
import java.util.HashSet;

public class ResponderRegistry {
    private static final String TAG = ResponderRegistry.class.getSimpleName();
    private static final Object lock = new Object();
    private static volatile ResponderRegistry INSTANCE = null;

    private Context context;
    private UnknownResponder unknownService;
    /**
     * Filter to responders; kept in step with serviceFiltersMap by registerService and
     * unregisterService, and the only map getService reads.
     */
    private HashMap<ResponderFilter, HashSet<MessageResponder>> filterServicesMap = new HashMap<>();
    /**
     * Reverse index, responder to its filters, read by unregisterService to find which filter sets
     * to clean.
     */
    private HashMap<MessageResponder, HashSet<ResponderFilter>> serviceFiltersMap = new HashMap<>();

    private ResponderRegistry(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    public static ResponderRegistry getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new ResponderRegistry(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Registering the same service again adds the new filters to its existing set, and a filter
     * passed for several services maps to all of them. With no filters, the service is recorded
     * but never matched.
     */
    public void registerService(MessageResponder service, ResponderFilter... responderFilters) {
        if (!serviceFiltersMap.containsKey(service)) {
            serviceFiltersMap.put(service, new HashSet<ResponderFilter>());
        }
        for (ResponderFilter responderFilter : responderFilters) {
            if (!filterServicesMap.containsKey(responderFilter)) {
                filterServicesMap.put(responderFilter, new HashSet<MessageResponder>());
            }

            filterServicesMap.get(responderFilter).add(service);
            serviceFiltersMap.get(service).add(responderFilter);
        }
    }

    /**
     * The service must have been registered, because its filter set is iterated directly. The
     * first pass removes the service from each filter's set; the second deletes the filters whose
     * sets became empty.
     */
    public void unregisterService(MessageResponder service) {
        HashSet<ResponderFilter> filters = serviceFiltersMap.get(service);
        HashSet<ResponderFilter> filtersCleanup = new HashSet<>();

        for(ResponderFilter filter : filters) {
            HashSet<MessageResponder> services = filterServicesMap.get(filter);
            if (services != null) {
                services.remove(service);
                filtersCleanup.add(filter);
            }
        }

        for(ResponderFilter filter : filtersCleanup) {
            HashSet<MessageResponder> services = filterServicesMap.get(filter);
            if (services != null && services.size() == 0) {
                filterServicesMap.remove(filter);
            }
        }

        serviceFiltersMap.remove(service);
    }

    /**
     * When several responders match, the loop keeps the first one the HashSet yields, and that
     * order is not defined. When none match, unknownService is returned; it is set in init, so it
     * is not null.
     */
    public MessageResponder getService(Message message) {
        HashSet<MessageResponder> services = new HashSet<>(3);
        for (ResponderFilter filter : filterServicesMap.keySet()) {
            if (filter.matches(message)) {
                services.addAll(filterServicesMap.get(filter));
            }
        }

        MessageResponder service = null;
        if (services.size() > 0) {
            for (MessageResponder possibleService : services) {
                if (service == null) {
                    service = possibleService;
                }
            }
        } else {
            service = unknownService;
        }

        return service;
    }

    /**
     * Runs from the constructor before the instance is published. DeviceResponder gets four
     * filters, and unknownService is created here but never registered, so it is reached only
     * through getService's fallback.
     */
    private void init() {
        registerService(new DeviceResponder(context), DeviceResponder.FILTER,
                DeviceResponder.FILTER2, DeviceResponder.FILTER3, DeviceResponder.FILTER4);
        registerService(new CastResponder(context), CastResponder.FILTER);
        registerService(new NavigationResponder(context), NavigationResponder.FILTER);
        registerService(new CallManagementResponder(context), CallManagementResponder.FILTER);
        registerService(new MessagingResponder(context), MessagingResponder.FILTER, MessagingResponder.FILTER2);
        registerService(new CalendarResponder(context), CalendarResponder.FILTER);
        registerService(new LocationResponder(context), LocationResponder.FILTER);
        registerService(new CampaignResponder(context), CampaignResponder.FILTER);
        registerService(new CardsUpdateResponder(context), CardsUpdateResponder.FILTER);
        registerService(new NotificationResponder(context), NotificationResponder.FILTER, NotificationResponder.FILTER_2);
        registerService(new LaunchResponder(context), LaunchResponder.FILTER);
        registerService(new MembershipsResponder(context), MembershipsResponder.FILTER);
        unknownService = new UnknownResponder(context);
    }

    /**
     * Fallback responder: it answers any incoming message with a bad-request response built from
     * that message's data and sent through BaseResponder's sendOutgoingMessage.
     */
    public static class UnknownResponder extends BaseResponder {
        private static final String TAG = ResponderRegistry.class.getSimpleName() + "$" + UnknownResponder.class.getSimpleName();

        public UnknownResponder(Context context) {
            super(context);
        }

        @Override
        public void onIncomingMessage(IncomingMessage incomingMessage) {
            sendOutgoingMessage(ResponseHelper.createBadRequestResponse(new MessageData(incomingMessage.getData())));
        }
    }
}

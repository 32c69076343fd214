/*
 * Answers calendar GET requests with the device's calendar occurrences inside a time window, read
 * from the CalendarContract provider. onIncomingMessage passes GET requests to getCalendar, which
 * checks calendar permission and turns the request options into window bounds, an event limit and
 * an all-day flag. getCalendarEvents reads occurrences in start order, shifts all-day times,
 * filters them and fills a list of event IDs kept in step with the events.
 * addAttendeesToCalendarEvents then queries attendees per event and resolves each through
 * ContactsManager before the events are wrapped in a Calendar response and queued.
 * getContactEvents builds birthday and anniversary events from contact data for a window.
 */
package com.mivinix.mastermind.model.responder;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.ContactsManager;
import com.mivinix.mastermind.model.PermissionsManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.velvino.common.model.api.CalendarEvent;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.Options;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.request.CalendarRequestData;
import com.velvino.common.model.api.request.RequestHelper;
import com.velvino.common.model.api.response.ResponseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Responds to incoming calendar requests.
 */
public class CalendarResponder extends BaseResponder {
    /**
     * Filter pairing request messages with the calendar category.
     */
    public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.REQUEST, MessageCategory.CALENDAR);

    /**
     * getCalendarEvents reads these columns by position, so inserting or reordering an entry
     * shifts every cursor.getX(n) read there.
     */
    private static final String[] INSTANCE_FIELDS = new String[] {
            CalendarContract.Instances.EVENT_ID,      // 0
            CalendarContract.Instances.BEGIN,         // 1
            CalendarContract.Instances.END,           // 2
            CalendarContract.Instances.TITLE,         // 3
            CalendarContract.Instances.DESCRIPTION,   // 4
            CalendarContract.Instances.ALL_DAY,       // 5
            CalendarContract.Instances.CALENDAR_ID,   // 6
            CalendarContract.Instances.CALENDAR_DISPLAY_NAME, // 7
            CalendarContract.Instances.EVENT_LOCATION, // 8
    };

    /**
     * Read by position in addAttendeesToCalendarEvent; the order here must match those reads.
     */
    private static final String[] ATTENDEE_FIELDS = new String[] {
            CalendarContract.Attendees.ATTENDEE_EMAIL, // 0
            CalendarContract.Attendees.ATTENDEE_NAME,  // 1
            CalendarContract.Attendees.ATTENDEE_STATUS, // 2
            CalendarContract.Attendees.ATTENDEE_TYPE,    // 3
            CalendarContract.Attendees.EVENT_ID         // 4
    };

    /**
     * Parses contact START_DATE values in year-month-day form; values in any other form fail and
     * the row is skipped.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private final PermissionsManager permissionsManager;
    private final PermissionsManager.Permission calendarPermission;

    public CalendarResponder(Context context) {
        super(context);

        permissionsManager = PermissionsManager.getInstance(context);
        calendarPermission = PermissionsManager.CALENDAR_PERMISSION;
    }

    @Override
    public void onIncomingMessage(IncomingMessage incoming) {
        // The request is parsed again inside getCalendar; here it is used only for the method
        // check.
        CalendarRequestData request = RequestHelper.getCalendarRequestData(incoming);

        // All services are handled by a single call.
        // Only GET is answered; any other method gets no response at all.
        if (request.getMethod() == MessageMethod.GET) {
            getCalendar(incoming);
        }
    }

    private void getCalendar(IncomingMessage incoming) {
        CalendarRequestData request = RequestHelper.getCalendarRequestData(incoming);

        Options options = request.getOptions();

        // Without calendar permission the reply is an unauthorized response and the provider is
        // never queried.
        if (!permissionsManager.isGranted(calendarPermission)) {
            OutgoingMessage out = ResponseHelper.createUnauthorizedRequestResponse(request);
            this.sendOutgoingMessage(out);
            return;
        }

        // By default the window runs from now to 12 hours later; a request at 09:00 with no times
        // covers 09:00 to 21:00. Each bound can be overridden separately.
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(12));

        if (options.hasStartTime()) {
            startCal.setTimeInMillis(options.getStartTime());
        }

        if (options.hasEndTime()) {
            endCal.setTimeInMillis(options.getEndTime());
        }

        // With no limit option, every event found is returned.
        int limit = Integer.MAX_VALUE;
        if (options.hasLimit()) {
            limit = options.getLimit();
        }

        // All-day events are included unless the request sets the flag to false.
        boolean allDay = true;
        if (options.hasAllDayFlag()) {
            allDay = options.getAllDayFlag();
        }

        com.velvino.common.model.api.Calendar calendar = new com.velvino.common.model.api.Calendar();

        List<CalendarEvent> events = new ArrayList<>();

        // Get the normal calendar events.
        List<CalendarEvent> startEvents = getCalendarEvents(startCal, endCal, allDay);
        events.addAll(startEvents);

        // The limit trims only after all events are read; since the query orders by BEGIN, a limit
        // of 3 over 10 events keeps the three earliest. A limit of zero or below gives an empty
        // calendar.
        for (int i = 0; i < events.size() && i < limit; i++) {
            calendar.addEvent(events.get(i));
        }

        OutgoingMessage out = ResponseHelper.createGetCalendarResponse(request.getTrackingId(), calendar);
        sendOutgoingMessage(out);
    }

    private List<CalendarEvent> getCalendarEvents(Calendar startCal, Calendar endCal, boolean includeAllDayEvents) {
        List<CalendarEvent> events = new ArrayList<>();

        List<String> eventIds = new ArrayList<>();

        // Offset of the default time zone at this moment in milliseconds, daylight saving
        // included; used below to shift all-day starts.
        long currentTimeZoneOffset = TimeZone.getDefault().getOffset(new Date().getTime());

        if (!permissionsManager.isGranted(calendarPermission)) {
            return events;
        }

        Cursor cursor = null;
        try {
            // Retrieve from the event calendar.
            ContentResolver cr = context.getContentResolver();

            // The Instances URI takes the begin and end times as appended path segments, so the
            // provider returns occurrences, including each repeat of a recurring event, in that
            // range.
            Uri.Builder urib = CalendarContract.Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(urib, startCal.getTimeInMillis());
            ContentUris.appendId(urib, endCal.getTimeInMillis());

            cursor = cr.query(urib.build(),
                    INSTANCE_FIELDS, null, null,
                    CalendarContract.Instances.BEGIN + " ASC");

            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                long start = cursor.getLong(1);
                long end = cursor.getLong(2);
                String title = cursor.getString(3);
                String description = cursor.getString(4);
                long isAllDay = cursor.getLong(5);
                long calendarId = cursor.getLong(6);
                String calendarName = cursor.getString(7);
                String location = cursor.getString(8);

                // All-day instances are stored at UTC midnight; subtracting the local offset moves
                // the start to local midnight, and the end is pushed out by one day less one
                // second. At UTC+2, a start of 00:00 UTC becomes 22:00 UTC the day before, which
                // is 00:00 local.
                if (isAllDay == 1) {
                    start -= currentTimeZoneOffset;
                    end += TimeUnit.HOURS.toMillis(24) - TimeUnit.SECONDS.toMillis(1);
                }

                // Discard anything that's past the end date.

                if (start > endCal.getTimeInMillis()) {
                    // The check uses the shifted start, so an all-day occurrence returned by the
                    // provider can still be dropped here once its start moves past the window end.
                    continue;
                }

                if (isAllDay == 1) {
                    // After the window check, all-day starts move 8 hours later, so an all-day
                    // event is reported as starting at 08:00 local on its day.
                    start += TimeUnit.HOURS.toMillis(8);
                }

                CalendarEvent event = new CalendarEvent(title, description, start, end);
                event.setAllDay(isAllDay == 1);
                if (!TextUtils.isEmpty(location)) {
                    event.setLocation(location);
                }

                // Now we can know whether to add it.
                if (!includeAllDayEvents && event.isAllDay()) {
                    // The event is built before this check, but excluded all-day events are never
                    // added to either list.
                    continue;
                }

                events.add(event);
                // Appended together with events, so index i in both lists always refers to the
                // same occurrence.
                eventIds.add("" + eventId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!events.isEmpty()) {
            // When nothing is left, the attendee lookups are skipped entirely.
            addAttendeesToCalendarEvents(events, eventIds);
        }

        return events;
    }

    /**
     * Attaches attendees to calendar events.
     *
     * @param events the events.
     * @param eventIds the IDs of the events.
     */
    private void addAttendeesToCalendarEvents(List<CalendarEvent> events, List<String> eventIds) {
        // eventIds contains eventId parallel to events list.
        for (int i = 0; i < events.size(); i++) {
            // Each event costs one attendees query, so the number of provider calls grows with the
            // number of events returned.
            addAttendeesToCalendarEvent(events.get(i), eventIds.get(i));
        }
    }

    /**
     * Queries attendee rows for one event, with the event ID placed directly into the selection
     * string, and adds one ReferencedContact per row.
     */
    private void addAttendeesToCalendarEvent(CalendarEvent event, String eventIdStr) {
        Uri.Builder builder = CalendarContract.Attendees.CONTENT_URI.buildUpon();

        Cursor cursor = context.getContentResolver().query(builder.build(),
                ATTENDEE_FIELDS,
                CalendarContract.Attendees.EVENT_ID + "=" + eventIdStr,
                null, null);

        while (cursor.moveToNext()) {
            try {
                String attendeeEmail = cursor.getString(0);
                String attendeeName = cursor.getString(1);
                int attendeeStatus = cursor.getInt(2);
                int attendeeType = cursor.getInt(3);
                long attendeeEventId = cursor.getLong(4);

                // A contact found by the attendee's name supplies its ID and phone number; the
                // name and email always come from the attendee row.
                ReferencedContact contact = ContactsManager.getInstance(context).getReferencedContactByName(attendeeName);
                ReferencedContact newContact;
                if (contact != null) {
                    newContact = new ReferencedContact(contact.getId(), attendeeName,
                            contact.getPhoneNumber(), attendeeEmail);
                } else {
                    // It's possible the attendee name may not be resolved at this point.
                    if (TextUtils.isEmpty(attendeeName)) {
                        // Break down the email address.
                        attendeeName = attendeeEmail.substring(0, attendeeEmail.indexOf("@"));
                    }
                    // Unmatched attendees get an empty phone number. With no name, the text before
                    // '@' in the email is used, so name@host gives name. A null email, or one
                    // without '@', throws, and the catch drops that attendee.
                    newContact = new ReferencedContact(attendeeName, "", attendeeEmail);
                }

                event.addAttendee(newContact);
            } catch (Exception ex) {
                // Skip this attendee.
            }
        }
        // The per-row catch keeps a bad row from leaving the loop, so this close is reached after
        // every row has been read.
        cursor.close();
    }

    /**
     * Returns a list of {@link CalendarEvent}s that are related to the device's users' contacts.
     *
     * @return a list of {@link CalendarEvent}s related to contacts; empty if there were none.
     */
    private List<CalendarEvent> getContactEvents(Calendar startCal, Calendar endCal) {
        // Selects contact data rows of the event MIME type whose type is birthday or anniversary,
        // then keeps those whose date, moved into a year near the window, falls inside it.
        List<CalendarEvent> events = new ArrayList<CalendarEvent>();

        if (!permissionsManager.isGranted(PermissionsManager.CONTACTS_PERMISSION)) {
            return events;
        }

        ContentResolver mCR = context.getContentResolver();
        final String EVENT_TYPE = ContactsContract.CommonDataKinds.Event.TYPE;

        String[] selectionArgs = new String[] {
                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
        };

        final String queryStr = ContactsContract.CommonDataKinds.Event.MIMETYPE + " = ? ";

        Cursor contacts = mCR.query(ContactsContract.Data.CONTENT_URI, null,
                queryStr + "AND (" + EVENT_TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " OR "
                        + EVENT_TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY + ")"
                , selectionArgs, null);
        while (contacts.moveToNext()) {
            String displayName = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME));
            Uri photoThumbUri = null;
            String photoThumbString = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            if (!TextUtils.isEmpty(photoThumbString)) {
                photoThumbUri = Uri.parse(photoThumbString);
            } else {
                // Get the other kind of photo.
                Uri photoUri = null;
                String photoString = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                if (!TextUtils.isEmpty(photoString)) {
                    photoUri = Uri.parse(photoString);
                }
            }

            int type = contacts.getInt(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
            String dateStr = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
            Date date = null;
            try {
                // When parsing fails, the error is logged and date stays null, so the row is
                // skipped.
                date = dateFormat.parse(dateStr);
            } catch (Exception ex) {
                Log.e(TAG, "[Contact Event] Unable to parse date " + dateStr + " for " + displayName );
            }

            if (date != null) {
                Calendar eventCal = Calendar.getInstance();
                eventCal.setTime(date);
                // Look, we're gonna set this manually.
                int year = eventCal.get(Calendar.MONTH) < startCal.get(Calendar.MONTH) ? endCal.get(Calendar.YEAR) : startCal.get(Calendar.YEAR);
                eventCal.set(Calendar.YEAR, year);

                // Both bounds are inclusive; the parsed date has no time part, so the comparison
                // uses local midnight of that day.
                if (eventCal.getTimeInMillis() >= startCal.getTimeInMillis() && eventCal.getTimeInMillis() <= endCal.getTimeInMillis()) {
                    // OK, this one fits.
                    String eventString = context.getResources().getString(R.string.event);
                    // The description is the localized birthday or anniversary word, or the
                    // generic event string for any other type; the title is the contact's display
                    // name.
                    String adj = type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY ? context.getResources().getString(R.string.birthday) : type == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY ? context.getResources().getString(R.string.anniversary) : eventString;
                    // Start and end are the same instant, so the event has zero length and is
                    // marked all-day instead.
                    CalendarEvent eventObj = new CalendarEvent(displayName, adj, date.getTime(), date.getTime());
                    eventObj.setAllDay(true);
                    events.add(eventObj);
                }
            }
        }
        if (contacts != null) {
            contacts.close();
        }

        return events;
    }
}

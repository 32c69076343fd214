package com.mivinix.mastermind.model.responder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.mivinix.mastermind.model.ContactsManager;
import com.mivinix.mastermind.model.PermissionsManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.mivinix.mastermind.model.utils.ContactUtils;
import com.velvino.common.model.api.Direction;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.Options;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.TextMessage;
import com.velvino.common.model.api.command.MessagingCommandData;
import com.velvino.common.model.api.request.OptionsRequestData;
import com.velvino.common.model.api.response.ResponseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the get-messages request from the SMS inbox and sent box, and sends text messages.
 */
public class MessagingResponder extends BaseResponder {
    public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.REQUEST, MessageCategory.MESSAGING);
    public static ResponderFilter FILTER2 = ResponderFilter.createFilter(MessageType.COMMAND, MessageCategory.MESSAGING);

    /**
     * The trailing indexes are the column positions getMessages reads by number.
     */
    private static final String[] SMS_FIELDS = new String[] {
            Telephony.Sms.ADDRESS, // 0
            Telephony.Sms.BODY,    // 1
            Telephony.Sms.DATE,    // 2
            Telephony.Sms.TYPE,    // 3
            Telephony.Sms.READ,    // 4
    };

    private final PermissionsManager permissionsManager;

    public MessagingResponder(Context context) {
        super(context);

        permissionsManager = PermissionsManager.getInstance(context);
    }

    @Override
    public void onIncomingMessage(IncomingMessage message) {
        MessageData data = new MessageData(message.getData());
        MessageMethod method = data.getMethod();

        if (message.getType() == MessageType.REQUEST && method == MessageMethod.GET) {
            getMessages(message);
        } else if (message.getType() == MessageType.COMMAND && method == MessageMethod.SEND) {
            sendMessage(message);
        } else {
            sendNotSupported(data);
        }
    }

    /**
     * Newest first. FROM gives the received messages, TO the sent ones, and BOTH, the default,
     * both. A contact option keeps only the messages with that contact's number.
     */
    private void getMessages(IncomingMessage message) {
        OptionsRequestData request = new OptionsRequestData(message.getData());

        // Reading needs READ_SMS, which PermissionsManager.requestEightPlusPermissions asks for
        // next to the SMS permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            sendOutgoingMessage(ResponseHelper.createUnauthorizedRequestResponse(request));
            return;
        }

        Options options = request.getOptions();

        String contactNumber = null;
        if (options.hasContact()) {
            if (!options.getContact().hasPhoneNumber()) {
                sendBadRequest(request);
                return;
            }
            contactNumber = ContactUtils.normalizePhoneNumber(options.getContact().getPhoneNumber());
        }

        String inbox = String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX);
        String sent = String.valueOf(Telephony.Sms.MESSAGE_TYPE_SENT);
        Direction direction = options.hasDirection() ? options.getDirection() : Direction.BOTH;

        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        if (direction == Direction.FROM) {
            selection.append(Telephony.Sms.TYPE + " = ?");
            selectionArgs.add(inbox);
        } else if (direction == Direction.TO) {
            selection.append(Telephony.Sms.TYPE + " = ?");
            selectionArgs.add(sent);
        } else {
            selection.append(Telephony.Sms.TYPE + " IN (?, ?)");
            selectionArgs.add(inbox);
            selectionArgs.add(sent);
        }
        if (options.hasReadFlag()) {
            selection.append(" AND " + Telephony.Sms.READ + " = ?");
            selectionArgs.add(options.getReadFlag() ? "1" : "0");
        }
        if (options.hasStartTime()) {
            selection.append(" AND " + Telephony.Sms.DATE + " >= ?");
            selectionArgs.add(String.valueOf(options.getStartTime()));
        }

        int limit = options.hasLimit() ? options.getLimit() : Integer.MAX_VALUE;

        List<TextMessage> messages = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, SMS_FIELDS, selection.toString(),
                    selectionArgs.toArray(new String[selectionArgs.size()]), Telephony.Sms.DATE + " DESC");

            while (cursor != null && messages.size() < limit && cursor.moveToNext()) {
                String address = cursor.getString(0);
                // Addresses are stored as the network gave them, so both sides are normalized
                // before they are compared.
                if (contactNumber != null && !contactNumber.equals(ContactUtils.normalizePhoneNumber(address))) {
                    continue;
                }

                ReferencedContact contact = ContactsManager.getInstance(context).getReferencedContactByNumber(address);
                Direction messageDirection = cursor.getInt(3) == Telephony.Sms.MESSAGE_TYPE_SENT ? Direction.TO : Direction.FROM;
                messages.add(new TextMessage(contact, cursor.getString(1), cursor.getLong(2), messageDirection,
                        cursor.getInt(4) == 1));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        sendOutgoingMessage(ResponseHelper.createGetMessagesResponse(request.getTrackingId(), messages));
    }

    private void sendMessage(IncomingMessage message) {
        MessagingCommandData command = new MessagingCommandData(message.getData());

        if (!permissionsManager.isGranted(PermissionsManager.SMS_PERMISSION)) {
            sendOutgoingMessage(ResponseHelper.createUnauthorizedRequestResponse(command));
            return;
        }

        ReferencedContact contact = command.getContact();
        String text = command.getText();
        if (contact == null || !contact.hasPhoneNumber() || TextUtils.isEmpty(text)) {
            sendBadRequest(command);
            return;
        }

        if (!command.getMode().isTest()) {
            SmsManager.getDefault().sendTextMessage(contact.getPhoneNumber(), null, text, null, null);
        }
        sendNoDataSuccess(command);
    }
}

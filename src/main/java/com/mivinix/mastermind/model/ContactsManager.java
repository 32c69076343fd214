/*
 * Resolves a number or a name to a contact for the protocol, looking in ContactsDB first. On a
 * miss, readPhoneContacts copies every phone contact, with its numbers and emails, from the
 * contacts provider into ContactsDB, and the lookup is tried once more. The copy joins three
 * provider queries (contacts, phone rows and email rows) on the contact id in memory before
 * writing. It is synchronized, so two missed lookups never write at the same time.
 */
package com.mivinix.mastermind.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mivinix.mastermind.model.datatype.ContactData;
import com.mivinix.mastermind.model.datatype.ContactItemData;
import com.mivinix.mastermind.model.db.ContactsDB;
import com.velvino.common.model.api.ReferencedContact;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers contact lookups from ContactsDB, which it fills from the phone's contacts.
 */
public class ContactsManager {

    private static final String TAG = ContactsManager.class.getSimpleName();

    /**
     * The trailing indexes are the column positions readPhoneContacts reads by number.
     */
    private static final String[] CONTACT_FIELDS = new String[] {
            ContactsContract.Contacts._ID,                 // 0
            ContactsContract.Contacts.DISPLAY_NAME,        // 1
            ContactsContract.Contacts.TIMES_CONTACTED,     // 2
            ContactsContract.Contacts.LAST_TIME_CONTACTED, // 3
            ContactsContract.Contacts.STARRED              // 4
    };

    private static final String[] PHONE_FIELDS = new String[] {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID, // 0
            ContactsContract.CommonDataKinds.Phone.NUMBER,     // 1
            ContactsContract.CommonDataKinds.Phone.TYPE        // 2
    };

    private static final String[] EMAIL_FIELDS = new String[] {
            ContactsContract.CommonDataKinds.Email.CONTACT_ID, // 0
            ContactsContract.CommonDataKinds.Email.ADDRESS     // 1
    };

    private static final Object lock = new Object();
    private static ContactsManager INSTANCE = null;

    private final Context context;
    private final ContactsDB contactsDB;
    private final PermissionsManager permissionsManager;

    /**
     * Fetching ContactsDB and PermissionsManager here means that constructing this manager also
     * creates those singletons.
     */
    private ContactsManager(Context context) {
        this.context = context.getApplicationContext();
        contactsDB = ContactsDB.getInstance(this.context);
        permissionsManager = PermissionsManager.getInstance(this.context);
    }

    public static ContactsManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new ContactsManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * An unknown number gives a contact that carries only the number, as its name too.
     */
    public ReferencedContact getReferencedContactByNumber(String number) {
        // Each miss re-reads all phone contacts before retrying, so an unknown number costs three
        // provider queries and a full write to ContactsDB on every call.
        ContactData contactData = contactsDB.getContactByNumber(number);
        if (contactData == null) {
            readPhoneContacts();
            contactData = contactsDB.getContactByNumber(number);
        }
        if (contactData == null) {
            // Without the contacts permission readPhoneContacts does nothing, so every number
            // missing from ContactsDB ends up here.
            return new ReferencedContact(number, number, null);
        }
        return toReferencedContact(contactData);
    }

    /**
     * Null for an unknown, null or empty name.
     */
    public ReferencedContact getReferencedContactByName(String name) {
        // Checked before touching ContactsDB, so an empty name never triggers a full re-read.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ContactData contactData = contactsDB.getContactByName(name);
        if (contactData == null) {
            readPhoneContacts();
            contactData = contactsDB.getContactByName(name);
        }
        return contactData != null ? toReferencedContact(contactData) : null;
    }

    private ReferencedContact toReferencedContact(ContactData contactData) {
        // ContactData decides which name, number and email count as best.
        return new ReferencedContact(contactData.getId(), contactData.getBestName(),
                contactData.getBestNumber(), contactData.getBestEmail());
    }

    /**
     * Reads the phone's contacts, with their numbers and emails, into ContactsDB: a contact
     * already stored (by its contact id) is updated, a new one inserted. Does nothing without the
     * contacts permission. A lookup that misses calls this, so contacts added since are found.
     * Numbers and emails take their contact's statistics.
     */
    private synchronized void readPhoneContacts() {
        // Returning early leaves ContactsDB as it was, and lookups then fall back to what it
        // already holds.
        if (!permissionsManager.isGranted(PermissionsManager.CONTACTS_PERMISSION)) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // Keyed by contact id so that phone and email rows, which carry only that id, can be
        // attached to their contact; insertion order follows the provider.
        Map<String, ContactData> contacts = new LinkedHashMap<>();

        // A null cursor skips this step; the phone and email steps then find no contact to attach
        // their rows to.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_FIELDS, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(0);
                    int timesContacted = cursor.getInt(2);
                    long lastTimeContacted = cursor.getLong(3);
                    ContactData contactData = new ContactData(contactId);
                    // The contact's own id is stored with its statistics, and the phone and email
                    // steps read those statistics back from this first entry.
                    contactData.addContactId(contactId, timesContacted, lastTimeContacted);
                    contactData.addName(cursor.getString(1), timesContacted, lastTimeContacted);
                    // Any non-zero STARRED value counts as starred.
                    contactData.setStarred(cursor.getInt(4) != 0);
                    contacts.put(contactId, contactData);
                }
            } finally {
                // Closed in finally, so a read that fails still releases the cursor.
                cursor.close();
            }
        }

        cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_FIELDS, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(0);
                    // A phone row whose contact did not appear in the first query, such as one
                    // added between the queries, is skipped.
                    ContactData contactData = contacts.get(contactId);
                    String number = cursor.getString(1);
                    if (contactData != null && !TextUtils.isEmpty(number)) {
                        ContactItemData stats = contactData.getContactIds().get(0);
                        contactData.addNumber(number, stats.getTimesContacted(), stats.getLastTimeContacted());
                        // A mobile number is added twice, to the numbers and to the mobile
                        // numbers, both times with the contact's statistics.
                        if (cursor.getInt(2) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            contactData.addMobileNumber(number, stats.getTimesContacted(), stats.getLastTimeContacted());
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }

        cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, EMAIL_FIELDS, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(0);
                    ContactData contactData = contacts.get(contactId);
                    if (contactData != null) {
                        ContactItemData stats = contactData.getContactIds().get(0);
                        // Emails are attached the same way as numbers, with the contact's
                        // statistics.
                        contactData.addEmail(cursor.getString(1), stats.getTimesContacted(), stats.getLastTimeContacted());
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // Writing happens only after all three queries, so each stored contact carries all its
        // numbers and emails at once.
        for (ContactData contactData : contacts.values()) {
            if (contactsDB.hasContact(contactData)) {
                contactsDB.updateContactData(contactData);
            } else {
                contactsDB.insertContactData(contactData);
            }
        }
    }
}

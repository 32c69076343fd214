package com.mivinix.mastermind.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mivinix.mastermind.model.AuthenticationManager;
import com.mivinix.mastermind.model.datatype.ContactData;
import com.mivinix.mastermind.model.datatype.ContactItemData;
import com.mivinix.mastermind.model.utils.ContactUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to a database of Contact data. Each contact is a row, and there are
 * columns for each type in the ContactData object.
 *
 */
public class ContactsDB implements AuthenticationManager.AuthenticationStateChangeListener {

    private static final boolean DEBUG = false;

    private static final String TAG = ContactsDB.class.getSimpleName();

    /**
     * Database constants.
     */
    private static final String DATABASE_NAME = "contacts.db";

    private static final String DATABASE_TABLE = "contacts";

    private static final int DATABASE_VERSION = 1;

    /**
     * Each saved item value is wrapped in these delimiters.
     */
    private static final String DELIMITER_START = "{";
    /**
     * A list is stored as each value wrapped in these delimiters, e.g. names "Ann" and "Bo" become
     * "{Ann}{Bo}". Lookups wrap the search value the same way.
     */
    private static final String DELIMITER_END = "}";

    /** Key for internal DB ID. */
    public static final String _KEY_INTERNAL_ID = "_id";

    /** Key for creation date. */
    public static final String KEY_CREATION_DATE = "creation_date";

    /** Key for local ID. */
    public static final String KEY_ID = "key_id";

    /** Key for raw ID. */
    public static final String KEY_RAW_ID = "key_raw_id";

    /** Key for contact ID. */
    public static final String KEY_CONTACT_ID = "key_contact_id";

    /** Key for name. */
    public static final String KEY_NAME = "key_name";

    /** Key for number. */
    public static final String KEY_NUMBER = "key_number";

    /** Key for email. */
    public static final String KEY_EMAIL = "key_email";

    /** Key for over all contact object as a JSON string. */
    public static final String KEY_CONTACT = "key_contact";

    /**
     * All of the columns for this table.
     */
    public static final String[] COLUMN_PROJECTION = new String[] {
            _KEY_INTERNAL_ID,
            KEY_CREATION_DATE,
            KEY_RAW_ID,
            KEY_CONTACT_ID,
            KEY_NAME,
            KEY_NUMBER,
            KEY_EMAIL,
            KEY_CONTACT,
    };

    /**
     * Singleton support.
     */
    private static final Object lock = new Object();
    private static volatile ContactsDB INSTANCE = null;
    /**
     * The first call creates the instance; the context passed to later calls is ignored.
     */
    public static ContactsDB getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new ContactsDB(context);
                }
            }
        }
        return INSTANCE;
    }

    private SQLiteDatabase db;
    private Context context;
    private ContactsDBOpenHelper dbHelper;

    /**
     * Private constructor.
     */
    private ContactsDB(final Context _context) {
        // Keeps the application context, so this long-lived singleton does not hold on to an
        // Activity.
        context = _context.getApplicationContext();
        dbHelper = new ContactsDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opened in the constructor, so every method can use db. getWritableDatabase() may throw
        // SQLiteException here.
        open();

        // Make sure we listen for de-authentication to wipe the DB.
        AuthenticationManager.getInstance(_context).registerStateChangeListener(this);
    }

    /**
     * De-authentication.
     */
    public void onAuthenticationStateChanged(boolean isAuthenticated) {
        // On logout every stored contact is removed.
        if (!isAuthenticated) {
            deleteAllContactData();
        }
    }

    public void close() {
        // Every other method uses db, so open() must be called again before the instance is
        // reused.
        db.close();
    }

    public void open() throws SQLiteException {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Insert new contact data.
     */
    public long insertContactData(final ContactData contactData) {
        // Returns the new row id, or -1 on failure. No column is unique, so inserting an id that
        // is already stored adds a second row.
        return db.insert(DATABASE_TABLE, null, getContentValues(contactData));
    }

    /**
     * Update existing contact data.
     */
    public long updateContactData(final ContactData contactData) {
        ContentValues cv = getContentValues(contactData);
        // Returns the number of rows changed, which is 0 when no row has this id.
        return db.update(DATABASE_TABLE, cv, KEY_ID + "=?", new String[] { contactData.getId() });
    }

    /**
     * Delete contact data.
     */
    public boolean deleteContactData(final ContactData contactData) {
        return (db.delete(DATABASE_TABLE, KEY_ID + " = ?", new String[] { contactData.getId() } ) > 0);
    }

    /**
     * Delete all contact data.
     *
     */
    public boolean deleteAllContactData() {
        // Deletes every row inside one transaction. The method returns true whether or not any
        // rows existed.
        db.beginTransaction();
        try {
            db.delete(DATABASE_TABLE, null, null); // Delete all rows.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Return all rows in database as list of ContactData objects.
     */
    public List<ContactData> getAllContactData() {
        // 1. Execute simple SQL query.
        final Cursor cursor = db.query(DATABASE_TABLE, COLUMN_PROJECTION, null, null, null, null, null);

        // 2. For each row, convert into a ContactData object and add to return list.
        final List<ContactData> list = new ArrayList<ContactData>(cursor.getCount());
        // Only the JSON column is read back; the other columns exist for matching. There is no
        // ORDER BY, so row order is not defined.
        while (cursor.moveToNext()) {
            final String jsonData = cursor.getString(cursor.getColumnIndex(KEY_CONTACT));
            final ContactData contactData = ContactData.fromJsonString(jsonData);
            list.add(contactData);
        }
        cursor.close();
        return list;
    }

    /**
     * Return true if contact exists in database.
     */
    public boolean hasContact(final ContactData contactData) {
        Cursor cursor = db.query(DATABASE_TABLE, new String[] { KEY_ID }, KEY_ID + "=?", new String[] { contactData.getId() }, null, null, null);
        boolean hasContact = (cursor.getCount() > 0);
        cursor.close();
        return hasContact;
    }

    /**
     * Return integer count of all rows in database.
     */
    public int getRowCount() {
        Cursor cursor = db.query(DATABASE_TABLE, new String[] { KEY_ID }, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Return a complete ContactData given a local identifier.
     */
    public ContactData getContactById(final String localId) {
        // A null or empty id returns null without running a query.
        if (TextUtils.isEmpty(localId)) return null;
        ContactData contactData = null;
        Cursor cursor = db.query(DATABASE_TABLE, COLUMN_PROJECTION, KEY_ID + "=?", new String[]{ localId }, null, null, null);
        // Only the first matching row is used when several rows share the id.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String jsonData = cursor.getString(cursor.getColumnIndex(KEY_CONTACT));
            contactData = ContactData.fromJsonString(jsonData);
        }
        cursor.close();
        return contactData;

    }

    /**
     * Return a complete ContactData given a raw identifier.
     */
    public ContactData getContactByRawId(final String rawId) {
        return getContact(KEY_RAW_ID, rawId);
    }

    /**
     * Return a complete ContactData given a contact identifier.
     */
    public ContactData getContactByContactId(final String contactId) {
        return getContact(KEY_CONTACT_ID, contactId);
    }

    /**
     * Return a complete ContactData given a name.
     */
    public ContactData getContactByName(final String name) {
        ContactData contactData = null;
        // LIKE finds the delimited name anywhere in the column, ignoring ASCII case. A row is
        // then accepted only if the queried text contains the contact's best name, ignoring case.
        Cursor cursor = db.query(DATABASE_TABLE, COLUMN_PROJECTION, KEY_NAME + " LIKE ?", new String[]{ "%" + DELIMITER_START + name + DELIMITER_END + "%" }, null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String jsonData = cursor.getString(cursor.getColumnIndex(KEY_CONTACT));
                    ContactData result = ContactData.fromJsonString(jsonData);
                    if (result != null) {
                        String personName = result.getBestName();
                        if (personName != null && name.toLowerCase().contains(personName.toLowerCase())) {
                            contactData = result;
                            break;
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return contactData;
    }

    /**
     * Return a complete ContactData given a phone number.
     */
    public ContactData getContactByNumber(final String number) {
        final String normalizedNumber = ContactUtils.normalizePhoneNumber(number);
        return getContact(KEY_NUMBER, normalizedNumber);
    }

    /**
     * Return a complete ContactData given an email.
     */
    public ContactData getContactByEmail(final String email) {
        return getContact(KEY_EMAIL, email);
    }

    private static final String URI_EMAIL = "mailto:";
    private static final String URI_CONTACT_ID = "content://com.android.contacts/contacts/lookup/";

    public ContactData getContactByUri(final String contact) {
        if (TextUtils.isEmpty(contact)) return null;

        if (contact.startsWith(URI_CONTACT_ID)) {
            return getContactByContactId(contact.substring(URI_CONTACT_ID.length()));
        } else if (contact.startsWith(URI_EMAIL)) {
            return getContactByEmail(contact.substring(URI_EMAIL.length()));
        } else {
            return getContactByString(contact);
        }
    }

    /**
     * The first match wins. Name is tried before number, and number before email.
     */
    public ContactData getContactByString(final String contact) {
        if (TextUtils.isEmpty(contact)) return null;
        ContactData contactData = getContactByName(contact);
        if (contactData == null) {
            contactData = getContactByNumber(contact);
            if (contactData == null) {
                contactData = getContactByEmail(contact);
            }
        }
        return contactData;
    }

    private ContactData getContact(final String column, final String value) {
        ContactData contactData = null;
        // An empty value, including a phone number that normalizes to empty, returns null without
        // running a query.
        if (TextUtils.isEmpty(value)) return contactData;

        // Note: Stored values are wrapped in the same delimiters.
        Cursor cursor = db.query(DATABASE_TABLE, COLUMN_PROJECTION, column + " LIKE ?", new String[]{ "%" + DELIMITER_START + value + DELIMITER_END + "%" }, null, null, null);
        // LIKE finds the delimited value among the column's values, ignoring ASCII case. A '%' or
        // '_' inside value still acts as a wildcard. Only the first matching row is returned.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String jsonData = cursor.getString(cursor.getColumnIndex(KEY_CONTACT));
            contactData = ContactData.fromJsonString(jsonData);
        }
        cursor.close();
        return contactData;
    }

    /**
     * Internal helper method used to organize ContactData values. We serialize the incoming
     * List objects so they can be easily viewed in a standard database utility.
     */
    private ContentValues getContentValues(final ContactData contactData) {
        ContentValues cv = new ContentValues();
        // Updates reuse these values, so the creation date is reset to the current time on every
        // update.
        cv.put(KEY_CREATION_DATE, System.currentTimeMillis());
        cv.put(KEY_ID, contactData.getId());
        cv.put(KEY_RAW_ID, serialize(contactData.getRawIds()));
        cv.put(KEY_CONTACT_ID, serialize(contactData.getContactIds()));
        cv.put(KEY_NAME, serialize(contactData.getNames()));
        cv.put(KEY_NUMBER, serialize(contactData.getNumbers()));
        cv.put(KEY_EMAIL, serialize(contactData.getEmails()));
        // The column is NOT NULL, so a null JSON string makes the insert or update fail.
        cv.put(KEY_CONTACT, contactData.toJsonString());
        return cv;
    }

    /**
     * Serialize a list of items, with each item surrounded be matching delimiters. If the list is
     * null or empty, returns the empty string.
     */
    private String serialize(final List<ContactItemData> list) {
        StringBuilder sb = new StringBuilder();
        // A null or empty list is stored as "", not null.
        if (list != null && list.size() > 0) {
            for (ContactItemData contactItemData : list) {
                String value = contactItemData.getValue();
                sb.append(DELIMITER_START);
                sb.append(value);
                sb.append(DELIMITER_END);
            }
        }
        return sb.toString();
    }

    /**
     * Custom open helper for controlling the creation, upgrading, etc of the database.
     */
    private static class ContactsDBOpenHelper extends SQLiteOpenHelper {

        private static final String TAG = ContactsDB.class.getSimpleName() + "$" + ContactsDBOpenHelper.class.getSimpleName();

        /**
         * Basic constructor.
         */
        public ContactsDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Table creation.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("CREATE TABLE " 	+ DATABASE_TABLE + " ("
                    + _KEY_INTERNAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_CREATION_DATE + " LONG,"
                    + KEY_ID + " TEXT,"
                    + KEY_RAW_ID + " TEXT,"
                    + KEY_CONTACT_ID + " TEXT,"
                    + KEY_NAME + " TEXT,"
                    + KEY_NUMBER + " TEXT,"
                    + KEY_EMAIL + " TEXT,"
                    + KEY_CONTACT + " TEXT NOT NULL"
                    + ");"
            );
        }

        /**
         * Simply drop the old table and create a new one.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
            // An upgrade discards all stored contacts; they are not migrated.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(sqLiteDatabase);
        }

    }

}

package com.mivinix.mastermind.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivinix.mastermind.model.AuthenticationManager;
import com.mivinix.mastermind.model.datatype.NotificationData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to a database of Notification data. Each notification is a row, and column
 * contains single notification data object as a JSON string.
 *
 */
public class NotificationDataDB implements AuthenticationManager.AuthenticationStateChangeListener {

    private static final String TAG = NotificationDataDB.class.getSimpleName();

    private static final String DATABASE_NAME = "notifications.db";

    private static final String DATABASE_TABLE = "notification_data";

    private static final int DATABASE_VERSION = 1;

    /** Key for internal DB ID. */
    public static final String KEY_ID = "_id";
    /**
     * Holds the caller-supplied notification id. The schema does not make it unique.
     */
    public static final String KEY_MM = "keymm";

    /** Key for notification object as a JSON string. */
    public static final String KEY_NOTIFICATION = "notification";

    /** All of the columns for this table. */
    public static final String[] COLUMN_PROJECTION = new String[] {
            KEY_ID,
            KEY_MM,
            KEY_NOTIFICATION,
    };

    /**
     * Singleton support.
     */
    private static final Object lock = new Object();
    private static volatile NotificationDataDB INSTANCE = null;

    public static NotificationDataDB getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new NotificationDataDB(context);
                }
            }
        }
        return INSTANCE;
    }

    private SQLiteDatabase db;
    private Context context;
    private NotificationDataDBOpenHelper dbHelper;

    private NotificationDataDB(final Context aContext) {
        context = aContext.getApplicationContext();
        dbHelper = new NotificationDataDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        open();

        // Make sure we listen for de-auth to wipe the DB.
        AuthenticationManager.getInstance(aContext).registerStateChangeListener(this);
    }

    /**
     * De-authentication.
     * @param isAuthenticated flag indicating weather user is logged in or not
     */
    public void onAuthenticationStateChanged(boolean isAuthenticated) {
        if (!isAuthenticated) {
            deleteAllNotificationData();
        }
    }

    public void close() {
        db.close();
    }

    public void open() throws SQLiteException {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Insert new notification or update existing one, depending on whether one is stored under the id.
     */
    public long insertOrUpdateNotificationData(String notificationId, NotificationData notificationData) {
        // Chooses between update and insert by whether a row stored under this id can be read
        // back.
        if (getNotificationData(notificationId) != null) {
            return updateNotificationData(notificationId, notificationData);
        } else {
            return insertNotificationData(notificationId, notificationData);
        }
    }

    /**
     * Update existing notification data.
     */
    public long updateNotificationData(String notificationId, NotificationData notificationData) {
        ContentValues cv = new ContentValues();
        cv.put(NotificationDataDB.KEY_NOTIFICATION, notificationData.toJSONObject().toString());
        // Replaces only the JSON and keeps the stored id. Returns the number of rows changed.
        return db.update(DATABASE_TABLE, cv, NotificationDataDB.KEY_MM + " = ?", new String[]{notificationId});
    }

    /**
     * Insert new notification data.
     */
    public long insertNotificationData(String notificationId, NotificationData notificationData) {
        ContentValues cv = new ContentValues();
        cv.put(NotificationDataDB.KEY_NOTIFICATION, notificationData.toJSONObject().toString());
        cv.put(NotificationDataDB.KEY_MM, notificationId);
        // Returns the new row id, or -1 on failure.
        return db.insert(DATABASE_TABLE, null, cv);
    }

    /**
     * Delete notification data.
     */
    public boolean deleteNotificationData(String notificationId) {
        return (db.delete(DATABASE_TABLE, NotificationDataDB.KEY_MM + " = ?", new String[] { notificationId }) > 0);
    }

    /**
     * Delete all notification data.
     */
    public boolean deleteAllNotificationData() {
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
     * Return all rows in database as list of NotificationData objects.
     * @return notification list found in the database
     */
    public List<NotificationData> getAllNotifications() {
        // 1. Execute simple SQL query.
        final Cursor cursor = db.query(DATABASE_TABLE, COLUMN_PROJECTION, null, null, null, null, null);

        // 2. For each row, convert into a NotificationData object and add to return list.
        final List<NotificationData> list = new ArrayList<NotificationData>(cursor.getCount());
        while (cursor.moveToNext()) {
            final String notification = cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION));
            try {
                JSONObject jsonObject = new JSONObject(notification);
                NotificationData data = new NotificationData(jsonObject);
                // Skip old data (older than one day)
                if (System.currentTimeMillis() - data.getTime() < TimeUnit.HOURS.toMillis(24)) {
                    list.add(data);
                }
            } catch (JSONException e) {
                // do nothing
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Returns NotificationData by its ID.
     */
    public NotificationData getNotificationData(String notificationId) {
        // 1. Execute simple SQL query.
        final Cursor cursor = db.query(
                DATABASE_TABLE,
                COLUMN_PROJECTION,
                NotificationDataDB.KEY_MM + " = ?",
                new String[] {notificationId},
                null,
                null,
                null);
        NotificationData data = null;
        // 2. If data found, convert into a NotificationData object.
        if (cursor.moveToNext()) {
            final String notification = cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION));
            try {
                JSONObject jsonObject = new JSONObject(notification);
                data = new NotificationData(jsonObject);
            } catch (JSONException e) {
                // do nothing
            }
        }

        cursor.close();
        return data;
    }

    /**
     * Return true if database has NotificationData object.
     * @return flag indicating weather there are notifications in the db
     */
    public boolean hasNotificationData() {
        // Counts every row, including those older than one day. This can therefore return true
        // while getAllNotifications() returns an empty list.
        Cursor cursor = db.query(DATABASE_TABLE, new String[] { NotificationDataDB.KEY_MM }, null, null, null, null, null);
        boolean hasNotifications = (cursor.getCount() > 0);
        cursor.close();
        return hasNotifications;
    }

    /**
     * Custom open helper for controlling the creation, upgrading, etc. of the database.
     */
    private static class NotificationDataDBOpenHelper extends SQLiteOpenHelper {

        private static final String TAG = NotificationDataDB.class.getSimpleName() + "$" +
                NotificationDataDBOpenHelper.class.getSimpleName();


        /**
         * Basic constructor.
         */
        public NotificationDataDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Table creation.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("CREATE TABLE " 	+ DATABASE_TABLE + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_MM + " TEXT NOT NULL,"
                    + KEY_NOTIFICATION + " TEXT NOT NULL"
                    + ");"
            );
        }

        /**
         * Simply drop the old table and create a new one.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
            // An upgrade discards all stored notifications; they are not migrated.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(sqLiteDatabase);
        }

    }

}

package com.mivinix.mastermind.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivinix.mastermind.model.AuthenticationManager;
import com.mivinix.mastermind.model.CardsManager;
import com.velvino.common.model.api.Card;
import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.syncresponse.CardsResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Responsible for persisting specific cards/campaigns to the local database.
 */
public class PersistedElementsDB implements CardsManager.CardListener, AuthenticationManager.AuthenticationStateChangeListener {
    private static final String TAG = PersistedElementsDB.class.getSimpleName();

    /**
     * These values are stored in the source column and used as the type filter in getElements.
     * insertOrUpdate rejects any other value.
     */
    public static final int TYPE_CARD = 1;
    public static final int TYPE_CAMPAIGN = 2;

    private static final Object lock = new Object();
    private static volatile PersistedElementsDB INSTANCE = null;

    private static final String DATABASE_NAME = "elements.db";
    private static final String DATABASE_TABLE = "elements";
    private static final int DATABASE_VERSION = 1;

    public static final String KEY_ID = "_id";
    public static final String KEY_TRACKING_ID = "tracking_id";
    public static final String KEY_CREATION_DATE = "creation_date";
    public static final String KEY_EXPIRY_DATE = "expiry_date";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_MODE = "mode";
    public static final String KEY_ELEMENT = "element";

    public static final String[] COLUMN_PROJECTION = new String[]{KEY_ID, KEY_CREATION_DATE, KEY_EXPIRY_DATE, KEY_TRACKING_ID, KEY_MODE, KEY_ELEMENT};

    private PersistedElementsDBOpenHelper dbHelper;
    private SQLiteDatabase db;
    private Context context;

    /**
     * Creates the shared instance on the first call; every later call ignores its context
     * argument.
     */
    public static PersistedElementsDB getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new PersistedElementsDB(context);
                }
            }
        }
        return INSTANCE;
    }

    private PersistedElementsDB(Context context) {
        // The application context is kept so the long-lived singleton holds no reference to a
        // shorter-lived context.
        this.context = context.getApplicationContext();

        dbHelper = new PersistedElementsDBOpenHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
        // The database must be open before the listener is registered and pruneDb runs, since both
        // use db.
        open();

        CardsManager.getInstance(context).registerListener(this);
        pruneDb();
        AuthenticationManager.getInstance(context).registerStateChangeListener(this);
    }

    @Override
    public void onCardsChanged() {
        CardsResponseData crd = CardsManager.getInstance(context).getCards();
        if (crd != null) {
            List<Element> elements = crd.getCards();
            if (elements != null) {
                for (Element element : elements) {
                    int mode = element.getMode();
                    if (mode == Card.MODE_CARD_AND_CAMPAIGN || mode == Card.MODE_CAMPAIGN) {
                        // Elements in either campaign mode are stored with the card source, so
                        // getElements returns them only for TYPE_CARD.
                        insertOrUpdate(element, TYPE_CARD);
                    }
                }
            }
        }
        // This runs even when no cards came back, so expired rows are still cleared.
        pruneDb();
    }

    @Override
    public void onAuthenticationStateChanged(boolean signedIn) {
        // Signing out wipes every stored element; signing in leaves the table untouched.
        if (!signedIn) {
            deleteAllElements();
        }
    }

    public void close() {
        db.close();
    }

    public void open() throws SQLiteException {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Will insert or update a card or campaign row in the local database.
     *
     * @param element the element to insert to/update in the database.
     * @param source if we are inserting or updating a card or campaign row.
     * @return the row ID of the inserted row, the number of updated rows, or -1 for an unknown source.
     */
    public long insertOrUpdate(Element element, int source) {
        // Only cards and campaigns are accepted.
        if (source != TYPE_CAMPAIGN && source != TYPE_CARD) {
            return -1;
        }

        // If it exists, update the row with the content values.
        if (hasElement(element.getTrackingId())) {
            // Update returns a row count, while insert returns the new row ID, or -1 if the insert
            // fails.
            return db.update(DATABASE_TABLE, getContentValues(element, source), KEY_TRACKING_ID+"=?", new String[] {element.getTrackingId()});
        } else {
            return db.insert(DATABASE_TABLE, null, getContentValues(element, source));
        }
    }

    /**
     * Will delete the card or campaign associated with the given tracking ID.
     *
     * @return true if a row was deleted.
     */
    public boolean deleteElement(String trackingId) {
        return db.delete(DATABASE_TABLE, KEY_TRACKING_ID+"=?", new String[] {trackingId}) > 0;
    }

    /**
     * Will delete all cards and campaigns from the local database.
     *
     * @return true once the operation has completed.
     */
    public boolean deleteAllElements() {
        // The delete is committed as a whole. Any exception propagates after endTransaction rolls
        // it back.
        db.beginTransaction();
        try {
            db.delete(DATABASE_TABLE, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Always true; failures surface as exceptions, never as false.
        return true;
    }

    /**
     * Returns all persisted cards/campaigns of a specific mode. Will not return anything that has
     * expired.
     *
     * @param mode the element mode to match.
     * @param type one of {@link PersistedElementsDB#TYPE_CARD} or
     * {@link PersistedElementsDB#TYPE_CAMPAIGN}.
     * @return a {@link List} of {@link Element} objects matching the given mode and type.
     */
    public List<Element> getElements(int mode, int type) {
        // Get all cached cards/campaigns from the DB that are of the given mode.
        Cursor cursor = db.query(
                DATABASE_TABLE,
                COLUMN_PROJECTION,
                KEY_MODE+"=? AND "+KEY_SOURCE+"=?",
                new String[]{Integer.toString(mode), Integer.toString(type)},
                null,
                null,
                KEY_CREATION_DATE + " DESC"
        );

        // Rows come newest creation date first. Because every update resets that date, recently
        // refreshed elements lead the list.
        List<Element> cachedElements = new ArrayList<>(cursor.getCount());
        long currentTimestamp = System.currentTimeMillis();

        while (cursor.moveToNext()) {
            // An element counts as expired from the moment its expiry time is reached. pruneDb
            // only deletes it once that time has passed.
            long expiryDate = cursor.getLong(cursor.getColumnIndex(KEY_EXPIRY_DATE));
            // Skip any expired elements.
            if (currentTimestamp >= expiryDate) {
                continue;
            }

            String jsonCardString = cursor.getString(cursor.getColumnIndex(KEY_ELEMENT));

            try {
                // Rows whose stored JSON doesn't parse into an Element are left out of the result
                // without error and stay in the table until they expire.
                JSONObject json = new JSONObject(jsonCardString);
                cachedElements.add(new Element(json));
            } catch (Exception ex) {

            }
        }
        cursor.close();

        // Pruning runs after the read, so it doesn't change the list being returned.
        pruneDb();

        return cachedElements;
    }

    /**
     * Check if the local database has a specific element.
     *
     * @param trackingId the tracking ID of the element to look for.
     * @return true if the database contains an element with the given tracking ID.
     */
    public boolean hasElement(String trackingId) {
        Cursor cursor = db.query(
                DATABASE_TABLE,
                COLUMN_PROJECTION,
                KEY_TRACKING_ID + "=?",
                new String[]{trackingId},
                null,
                null,
                null
        );
        // This is true for any number of matching rows, including duplicates.
        boolean result = cursor.getCount() > 0;
        cursor.close();

        return result;
    }

    /**
     * Create {@link ContentValues} for a given {@link Element}.
     *
     * @param element the {@link Element} to create a {@link ContentValues} for.
     * @param source the {@link Element}'s source.
     * @return a {@link ContentValues} object for the given {@link Element}
     */
    private ContentValues getContentValues(Element element, int source) {
        ContentValues values = new ContentValues();
        values.put(KEY_TRACKING_ID, element.getTrackingId());
        // Both dates are reset on every insert and update, so each write restarts the two-day
        // lifetime.
        values.put(KEY_CREATION_DATE, System.currentTimeMillis());
        // Two days is 172,800,000 ms, so a row written at 1,000,000 expires at 173,800,000.
        values.put(KEY_EXPIRY_DATE, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2));
        values.put(KEY_MODE, element.getMode());
        values.put(KEY_SOURCE, source);
        values.put(KEY_ELEMENT, element.toJSONObject().toString());
        return values;
    }

    private void pruneDb() {
        // Removes expired rows; runs on the calling thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The comparison is strict less-than, so a row whose expiry equals now survives
                // this pass.
                db.delete(DATABASE_TABLE, KEY_EXPIRY_DATE + "<? ", new String[]{Long.toString(System.currentTimeMillis())});
            }
        };
        // Runs directly on the caller's thread, so the delete finishes before pruneDb returns.
        runnable.run();
    }

    private static class PersistedElementsDBOpenHelper extends SQLiteOpenHelper {
        private final static String TAG = PersistedElementsDB.class.getSimpleName() + "$" + PersistedElementsDBOpenHelper.class.getSimpleName();

        public PersistedElementsDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // SQL Statement to create the database.
        private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_TRACKING_ID + " TEXT," +
                KEY_CREATION_DATE + " LONG," +
                KEY_EXPIRY_DATE + " LONG," +
                KEY_MODE + " INTEGER," +
                KEY_SOURCE + " INTEGER," +
                KEY_ELEMENT + " TEXT NOT NULL" +
                ");";

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version increase discards all stored elements instead of migrating them.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}

/*
 * Process-wide singleton that hands out IDs. Counter-based ints and strings come from one shared
 * AtomicInteger that starts at a random value. A per-install UUID string is generated on first use
 * and then read from the default SharedPreferences.
 */
package com.mivinix.mastermind.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class UniqueIdCreator {

    private static final Object lock = new Object();
    private static volatile UniqueIdCreator INSTANCE = null;
    /**
     * The random start makes ids from different process runs unlikely to line up. getAndIncrement
     * is atomic across threads and wraps from Integer.MAX_VALUE to Integer.MIN_VALUE, so values
     * repeat only after 2^32 calls.
     */
    private static AtomicInteger ATOMIC_INT = new AtomicInteger(new Random().nextInt());

    /**
     * Get instance
     *
     * @param context application or activity context
     * @return instance
     */
    public static UniqueIdCreator getInstance(final Context context) {

        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    // Only the first caller's context is used.
                    INSTANCE = new UniqueIdCreator(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Private constructor
     *
     * @param context application or activity context
     */
    private UniqueIdCreator(final Context context) {

        this.context = context.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // An empty default, so a missing or empty stored value both lead to a new UUID.
        fixedUniqueString = sharedPreferences.getString("FIXED_UNIQUE_STRING", "");
        if (TextUtils.isEmpty(fixedUniqueString)) {
            fixedUniqueString = UUID.randomUUID().toString();
            // commit writes synchronously, so the UUID is on disk before the constructor returns.
            sharedPreferences.edit().putString("FIXED_UNIQUE_STRING", fixedUniqueString).commit();
        }
    }

    private Context context;

    final private SharedPreferences sharedPreferences;

    //Stored once 'per install'
    private String fixedUniqueString;

    /**
     * Unique int, changes with every call
     * @return int
     */
    public int getUniqueInt() {
        // Starting from 41, for example, successive calls return 41, 42 and so on.
        return ATOMIC_INT.getAndIncrement();
    }

    /**
     * Unique string, changes with every call
     * @return string
     */
    public String getUniqueString() {
        // Appending a space and trimming turns the int into its decimal text, so -17 gives "-17".
        // The counter is shared with getUniqueInt, so one number is never given out by both
        // methods.
        return (ATOMIC_INT.getAndIncrement() + " ").trim();
    }

    /**
     * Return the fixed unique string. This has been stored once 'per install'.
     * @return string
     */
    public String getFixedUniqueString() {
        // The value stays the same for every call until the stored preference is cleared.
        return fixedUniqueString;
    }
}

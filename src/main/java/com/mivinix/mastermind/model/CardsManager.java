/*
 * Keeps one copy of the user's cards. retrieveCardsFromServer queues a get-cards request on
 * MessageQueue and returns at once. Its response callback parses a good answer, stores it in the
 * cards field and then notifies the listeners, who read the new value through getCards.
 */
package com.mivinix.mastermind.model;

import android.content.Context;
import android.util.Log;

import com.mivinix.mastermind.model.datatype.ResponseData;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.model.api.request.RequestHelper;
import com.velvino.common.model.api.syncresponse.CardsResponseData;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's cards from the server, keeps the latest answer and tells the listeners when
 * it changes.
 */
public class CardsManager {

    private static final String TAG = CardsManager.class.getSimpleName();

    private static final Object lock = new Object();
    private static CardsManager INSTANCE = null;

    private final Context context;
    private final Set<CardListener> listeners = new HashSet<>();
    /**
     * Written from the response callback and read by getCards from any thread; volatile makes the
     * new reference visible to readers at once.
     */
    private volatile CardsResponseData cards;

    /**
     * Calls no other singleton: PersistedElementsDB creates this manager from its own constructor.
     */
    private CardsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CardsManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new CardsManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Asks the server for the cards. Only an OK answer with a body that parses replaces the cards
     * kept and reaches the listeners; anything else keeps the previous cards.
     */
    public void retrieveCardsFromServer() {
        // Nothing comes back to the caller: the result shows up later through the listeners, or
        // never if the answer is not usable.
        MessageQueue.getInstance(context).onOutgoingMessage(
                RequestHelper.createGetCardsRequest(UniqueIdCreator.getInstance(context).getUniqueString()),
                new ResponseListener() {
                    @Override
                    public void onResponse(ResponseData responseData) {
                        if (responseData == null || responseData.getResponseCode() != ResponseCode.OK || !responseData.hasBody()) {
                            return;
                        }
                        try {
                            // The whole object is replaced, never merged, so cards missing from
                            // the new answer are gone.
                            cards = new CardsResponseData(new JSONObject(responseData.getBody()));
                        } catch (JSONException e) {
                            Log.e(TAG, "retrieveCardsFromServer - failed to parse " + responseData.getBody(), e);
                            return;
                        }
                        // Called after the assignment, so listeners that call getCards see the new
                        // cards.
                        notifyListeners();
                    }
                });
    }

    /**
     * The cards of the last good answer; null before any.
     */
    public CardsResponseData getCards() {
        return cards;
    }

    /**
     * A listener added twice is stored and told only once.
     */
    public void registerListener(CardListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Iterates over a copy taken under the lock, so listeners can register during a notification;
     * one that throws is logged and the rest are still told.
     */
    private void notifyListeners() {
        Set<CardListener> copy;
        synchronized (listeners) {
            copy = new HashSet<>(listeners);
        }
        for (CardListener l : copy) {
            try {
                l.onCardsChanged();
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    public interface CardListener {
        void onCardsChanged();
    }
}

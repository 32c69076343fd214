/*
 * Reads the list of cards from the server's JSON answer and keeps them in order as Element
 * objects.
 */
package com.velvino.common.model.api.syncresponse;

import com.velvino.common.model.api.Element;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's plain HTTP answer to the cards request: {"cards":[element, ...]}.
 */
public class CardsResponseData {
    private final List<Element> cards = new ArrayList<>();

    /**
     * Throws when a card is not an element object.
     */
    public CardsResponseData(JSONObject json) throws JSONException {
        // A missing or non-array "cards" gives an empty list. Unlike JsonUtils.objects, a
        // non-object entry throws rather than being skipped.
        JSONArray array = json.optJSONArray("cards");
        for (int i = 0; array != null && i < array.length(); i++) {
            cards.add(new Element(array.getJSONObject(i)));
        }
    }

    public List<Element> getCards() {
        // Returns the internal list itself, so a caller's changes show here.
        return cards;
    }
}

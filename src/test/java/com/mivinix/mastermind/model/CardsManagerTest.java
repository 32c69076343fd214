package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.db.PersistedElementsDB;
import com.mivinix.mastermind.ui.ModelTesterActivity;
import com.mivinix.mastermind.ui.ModelTesterActivityTest;
import com.velvino.common.model.api.Card;
import com.velvino.common.model.api.Element;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardsManagerTest extends AppTestSupport {

    private static String element(String trackingId, int mode) {
        return "{\"tracking_id\":\"" + trackingId + "\",\"id\":\"" + trackingId + "\",\"type\":\"generic\","
                + "\"title\":\"" + trackingId + "\",\"mode\":\"" + mode + "\",\"priority\":\"1\"}";
    }

    /**
     * A cards command fetches the cards from the server; the campaign ones are kept on the phone,
     * plain cards are not.
     */
    @Test
    public void cardsFromTheServerReachGetCardsAndCampaignsArePersisted() throws Exception {
        signIn();
        server.answer("cards", "{\"cards\":[" + element("CAMPAIGN-1", Card.MODE_CAMPAIGN) + ","
                + element("CARD-2", Card.MODE_CARD) + "," + element("BOTH-3", Card.MODE_CARD_AND_CAMPAIGN) + "]}");
        ModelTesterActivity activity = Robolectric.buildActivity(ModelTesterActivity.class).setup().get();

        ModelTesterActivityTest.click(activity, R.string.cards_update);
        await(() -> CardsManager.getInstance(app).getCards() != null);

        assertNotNull(CardsManager.getInstance(app).getCards());
        List<Element> cards = CardsManager.getInstance(app).getCards().getCards();
        assertEquals(3, cards.size());
        assertEquals("CARD-2", cards.get(1).getTrackingId());
        // The store the app created at its start, listening for the cards.
        PersistedElementsDB persisted = PersistedElementsDB.getInstance(app);
        List<Element> campaigns = persisted.getElements(Card.MODE_CAMPAIGN, PersistedElementsDB.TYPE_CARD);
        assertEquals(1, campaigns.size());
        assertEquals("CAMPAIGN-1", campaigns.get(0).getTrackingId());
        assertEquals("BOTH-3", persisted.getElements(Card.MODE_CARD_AND_CAMPAIGN, PersistedElementsDB.TYPE_CARD).get(0).getTrackingId());
        assertTrue(persisted.getElements(Card.MODE_CARD, PersistedElementsDB.TYPE_CARD).isEmpty());
    }
}

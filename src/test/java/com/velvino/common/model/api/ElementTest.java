package com.velvino.common.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvino.common.model.api.notification.ElementsNotificationData;
import com.velvino.common.model.api.notification.NotificationHelper;

import org.junit.Test;

public class ElementTest {

    @Test
    public void collectionWithActionsAndIntentExtrasSurvivesCampaignMessage() throws Exception {
        Element collection = new Element("COLL-0000001", "UNUSED01", ElementType.COLLECTION);
        collection.setTitle("New Features");
        collection.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        Element child = new Element("CHILD-1", "UNUSED01", ElementType.GENERIC);
        child.setTitle("Send message");
        child.setMedia(new Media(MediaType.IMAGE, "http://img.example/a.gif"));
        Action action = new Action();
        action.setCategory("campaign_button");
        action.setTitle("Permissions");
        action.setType(ActionType.ANDROID_INTENT);
        AndroidIntent intent = new AndroidIntent(AndroidIntentOperation.START_ACTIVITY);
        intent.setAction("mastermind.intent.action.PERMISSIONS");
        intent.addExtra(new KeyValue("request_permissions", "contacts,storage"));
        action.setAndroidIntent(intent);
        child.addAction(action);
        collection.addElement(child);
        collection.addElement(null);
        collection.addElement(new Element("CHILD-2", "UNUSED01", ElementType.GENERIC));

        OutgoingMessage<ElementsNotificationData> out = NotificationHelper.createCampaignNotification("CAMP-1", collection);
        out.encryptData("device");
        IncomingMessage in = new IncomingMessage(out.toJSONObject().toString());
        assertTrue(in.decryptData("device"));
        ElementsNotificationData data = new ElementsNotificationData(in.getData());

        Element parsed = data.getElements().get(0);
        assertEquals(ElementType.COLLECTION, parsed.getType());
        assertEquals(2, parsed.getElements().size());
        assertEquals("Send message", parsed.getElements().get(0).getTitle());
        assertFalse(parsed.getElements().get(1).hasActions());
        assertEquals(collection.toJSONObject().toString(), parsed.toJSONObject().toString());
        assertTrue(parsed.toJSONObject().toString().contains(
                "\"extras\":[{\"key\":\"request_permissions\",\"value\":\"contacts,storage\"}]"));
    }

    @Test
    public void notificationWithoutElementHasNone() {
        OutgoingMessage<ElementsNotificationData> out = NotificationHelper.createCampaignNotification("CAMP-2", null);
        out.encryptData("device");
        IncomingMessage in = new IncomingMessage(out.toJSONObject().toString());
        assertTrue(in.decryptData("device"));
        assertFalse(new ElementsNotificationData(in.getData()).hasElements());
    }
}

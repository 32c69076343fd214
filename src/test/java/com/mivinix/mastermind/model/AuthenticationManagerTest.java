package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.datatype.ContactData;
import com.mivinix.mastermind.model.datatype.NotificationData;
import com.mivinix.mastermind.model.db.ContactsDB;
import com.mivinix.mastermind.model.db.NotificationDataDB;
import com.mivinix.mastermind.model.db.PersistedElementsDB;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velvino.common.model.api.Card;
import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.ElementType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationManagerTest extends AppTestSupport {

    /** A server that refuses the user (403) signs the phone out, and the stores forget the user's data. */
    @Test
    public void forbiddenAnswerSignsOutAndClearsTheStores() throws Exception {
        signIn();
        ContactData contact = new ContactData("7");
        contact.addName("Ann", 1, 1L);
        ContactsDB.getInstance(app).insertContactData(contact);
        NotificationDataDB.getInstance(app).insertNotificationData("n1", new NotificationData("n1", "Hi", "Body",
                null, null, "com.example", System.currentTimeMillis(), false, 0, 0));
        Element element = new Element("CARD-1", "1", ElementType.GENERIC);
        PersistedElementsDB.getInstance(app).insertOrUpdate(element, PersistedElementsDB.TYPE_CARD);
        assertEquals(1, ContactsDB.getInstance(app).getRowCount());
        assertTrue(NotificationDataDB.getInstance(app).hasNotificationData());
        assertEquals(1, PersistedElementsDB.getInstance(app).getElements(Card.MODE_CAMPAIGN, PersistedElementsDB.TYPE_CARD).size());

        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().close();
                byte[] body = "{}".getBytes();
                exchange.sendResponseHeaders(403, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        refusing.start();
        try {
            DataManager.getInstance(app).setServerUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
            ClientManager.getInstance(app).sendAccounts();
            await(() -> !AuthenticationManager.getInstance(app).isAuthenticated());
        } finally {
            refusing.stop(0);
        }

        assertFalse(AuthenticationManager.getInstance(app).isAuthenticated());
        assertEquals(0, ContactsDB.getInstance(app).getRowCount());
        assertFalse(NotificationDataDB.getInstance(app).hasNotificationData());
        assertTrue(PersistedElementsDB.getInstance(app).getElements(Card.MODE_CAMPAIGN, PersistedElementsDB.TYPE_CARD).isEmpty());
    }
}

package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.MembershipsManager;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.Memberships;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallStateChangeReceiverTest extends AppTestSupport {

    @Test
    public void aRingingCallIsReportedOnlyWhenMembershipsGrantCallEvents() throws Exception {
        signIn();
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5125550100");
        new CallStateChangeReceiver().onReceive(app, ringing);
        assertFalse(DataManager.getInstance(app).hasActionablePhonecall());

        MembershipsManager.getInstance(app).setMemberships(new Memberships(
                new JSONObject("{\"memberships\":[],\"capabilities\":{\"call_events\":\"permission\"}}")));
        new CallStateChangeReceiver().onReceive(app, ringing);
        assertTrue(DataManager.getInstance(app).hasActionablePhonecall());
        List<MessageData> messages = awaitMessages(1);
        assertEquals(1, messages.size());
        assertEquals(MessageType.EVENT, messages.get(0).getType());
        assertEquals(MessageCategory.TELEPHONY, messages.get(0).getCategory());
        assertEquals(MessageMethod.START, messages.get(0).getMethod());
    }
}

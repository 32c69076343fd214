package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.MembershipsManager;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.Memberships;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.command.CommandHelper;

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
        Intent ringing = callState(TelephonyManager.EXTRA_STATE_RINGING);
        new CallStateChangeReceiver().onReceive(app, ringing);
        assertFalse(DataManager.getInstance(app).hasActionablePhonecall());

        MembershipsManager.getInstance(app).setMemberships(new Memberships(
                new JSONObject("{\"memberships\":[],\"capabilities\":{\"call_events\":\"permission\"}}")));
        new CallStateChangeReceiver().onReceive(app, ringing);
        assertTrue(DataManager.getInstance(app).hasActionablePhonecall());
        List<IncomingMessage> messages = awaitMessages(1);
        assertEquals(1, messages.size());
        assertEquals(MessageType.EVENT, messages.get(0).getType());
        assertEquals(MessageCategory.TELEPHONY, messages.get(0).getCategory());
        assertEquals(MessageMethod.START, new MessageData(messages.get(0).getData()).getMethod());
    }

    /** A call that the start-call command placed goes to the speaker while off hook, and back when idle. */
    @Test
    public void aMastermindCallIsOnTheSpeakerWhileOffHook() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_call_speaker", true).commit();
        awaitReply(send(CommandHelper.createStartCallTelephonyCommand("call", new ReferencedContact("Ann", "5125550100", null)), true));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        new CallStateChangeReceiver().onReceive(app, callState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        new CallStateChangeReceiver().onReceive(app, callState(TelephonyManager.EXTRA_STATE_IDLE));
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    private static Intent callState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5125550100");
    }
}

/*
 * Reacts to phone state broadcasts using the state and incoming_number extras. Off-hook and idle
 * update DataManager's actionable-call flag and then adjust the speakerphone, only for numbers
 * DataManager reports through hasMastermindCall. The speaker is turned on when a call starts and
 * turned off once no such calls remain. Ringing, when the membership grants the CALL_EVENTS
 * capability, also marks the call as actionable and queues a START telephony event for the
 * caller's contact.
 */
package com.mivinix.mastermind.model.androidservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mivinix.mastermind.model.ContactsManager;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.MembershipsManager;
import com.mivinix.mastermind.model.MessageQueue;
import com.mivinix.mastermind.model.UniqueIdCreator;
import com.velvino.common.model.api.Call;
import com.velvino.common.model.api.Direction;
import com.velvino.common.model.api.MastermindCapability;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.event.EventHelper;
import com.velvino.common.model.api.event.TelephonyEventData;

public class CallStateChangeReceiver extends BroadcastReceiver{

  private static final String TAG = "CallStateChangeReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {

    String callState = intent.getStringExtra("state");

    String number = intent.getStringExtra("incoming_number");

    // States are compared to the TelephonyManager constants ignoring case; any other state value
    // falls through without action.
    if( callState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
      DataManager.getInstance(context).setHasActionablePhonecall(true);
      activateSpeakerphoneIfMastermindCall(context, number, AudioManager.MODE_IN_CALL, true);
    }
    else if(callState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
      DataManager.getInstance(context).setHasActionablePhonecall(false);
      // MODE_NORMAL with false takes the release branch, which restores the normal audio mode once
      // no such calls remain.
      activateSpeakerphoneIfMastermindCall(context, number, AudioManager.MODE_NORMAL, false);
    }
    else if(callState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
      if (isSendCallsToServer(context)) {
        DataManager.getInstance(context).setHasActionablePhonecall(true);
        try {
          // The number is read again with an empty default, so a missing number skips creating the
          // event.
          String incomingNumber = intent.getExtras().getString("incoming_number", "");
          if (!TextUtils.isEmpty(incomingNumber)) {
            ReferencedContact referencedContact = ContactsManager.getInstance(context).getReferencedContactByNumber(incomingNumber);
            // The call is stamped with the current time in milliseconds and tied to the contact
            // looked up by the raw incoming number.
            Call call = new Call(Direction.FROM, referencedContact, System.currentTimeMillis());
            // A fresh id from UniqueIdCreator identifies the telephony event, which is paired with
            // MessageMethod.START.
            OutgoingMessage<TelephonyEventData> message =
                EventHelper.createTelephonyEvent(new TelephonyEventData(
                    UniqueIdCreator.getInstance(context).getUniqueString(),
                    MessageMethod.START, call));
            // An exception during lookup or queueing is swallowed, and the actionable flag set
            // above stays true even though no event was queued.
            MessageQueue.getInstance(context).onOutgoingMessage(message);
          }
        } catch (Exception e) {
        }
      }
    }

  }

  /**
   * Acts only for numbers DataManager holds as Mastermind calls. isCallStarting true means the call is
   * starting.
   */
  private void activateSpeakerphoneIfMastermindCall(Context context, String phoneNumber, int audioMode, boolean isCallStarting) {
    //only do for Mastermind calls
    if(!DataManager.getInstance(context).hasMastermindCall(phoneNumber)) {
      return;
    }

    if (isCallStarting) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      boolean isSpeakerphoneEnabled = prefs.getBoolean("pref_call_speaker", false);
      // The speaker is switched on only when pref_call_speaker is true (the default is false) and
      // neither Bluetooth audio nor a headset is connected.
      if (isSpeakerphoneEnabled &&
          !DataManager.getInstance(context).isBluetoothAudioConnected() &&
          !DataManager.getInstance(context).isHeadsetConnected())
      {
        AudioManager audioM= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioM.setMode(audioMode);
        audioM.setSpeakerphoneOn(true);
      }
    } else {
      //release the call
      DataManager.getInstance(context).releaseMastermindCall(phoneNumber);
      // Release comes first so that hasMastermindCalls counts only the remaining calls: with two
      // calls, ending one leaves the speaker on and ending the second turns it off.
      if (!DataManager.getInstance(context).hasMastermindCalls()) {
        AudioManager audioM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioM.setMode(audioMode);
        audioM.setSpeakerphoneOn(false);
      }
    }
  }

   private boolean isSendCallsToServer(Context context) {
    MembershipsManager membershipsManager = MembershipsManager.getInstance(context);
    return membershipsManager.hasPermission(MastermindCapability.CALL_EVENTS);
  }
}

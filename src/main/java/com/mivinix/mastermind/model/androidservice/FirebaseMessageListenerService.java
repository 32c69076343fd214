/*
 * Receives Firebase Cloud Messaging data and copies its key-value pairs into a Bundle. Only while
 * the user is authenticated, it wraps the Bundle as a FirebaseIncomingMessage, hands it to the
 * shared MessageQueue and records a server_message analytics event. The queue is fetched once in
 * onCreate, which the service lifecycle runs before any message arrives.
 */
package com.mivinix.mastermind.model.androidservice;

import android.os.Bundle;
import android.util.Log;

import com.mivinix.mastermind.model.AnalyticsManager;
import com.mivinix.mastermind.model.AuthenticationManager;
import com.mivinix.mastermind.model.ClientManager;
import com.mivinix.mastermind.model.FirebaseIncomingMessage;
import com.mivinix.mastermind.model.MessageQueue;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvino.common.model.api.IncomingMessage;

import java.util.Iterator;
import java.util.Map;

public class FirebaseMessageListenerService extends FirebaseMessagingService {

  private static final String TAG = "FirebaseMessageListenerService";

  private MessageQueue messageQueue;
  private ClientManager clientManager;

  @Override
  public void onCreate() {
    super.onCreate();
    clientManager = ClientManager.getInstance(this);
    messageQueue = MessageQueue.getInstance(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
      // Only the data payload is read; any notification payload is not looked at.
      Map<String, String> data = remoteMessage.getData();

      Bundle bundle = new Bundle();
      Iterator<String> it = data.keySet().iterator();
      while (it.hasNext()) {
          String key = it.next();
          bundle.putString(key, data.get(key));
      }

      // Messages that arrive while signed out are dropped without being queued or tracked.
      if(AuthenticationManager.getInstance(this).isAuthenticated()) {
        try{
          IncomingMessage fcmMessage = new FirebaseIncomingMessage(bundle);
          messageQueue.onIncomingMessage(fcmMessage);

          // The label falls back to "server message" when the message has no category, and the
          // last value falls back to an empty string when it has no type.
          AnalyticsManager.getInstance(FirebaseMessageListenerService.this).trackEvent(
              "server_message",
              fcmMessage.hasCategory() ? (fcmMessage.getCategory().getName()) : "server message",
              fcmMessage.hasType() ? (fcmMessage.getType().getName()) : ""
          );
        } catch (Exception ex){
          Log.e(TAG, "Failed to handle the FCM message", ex);
        }
      }
  }

}

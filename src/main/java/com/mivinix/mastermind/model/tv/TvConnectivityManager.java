package com.mivinix.mastermind.model.tv;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Owns a ChromecastAdapter and a SamsungAdapter: discovers TVs with both, connects through the
 * adapter of the chosen service's type, sends messages to the connected TV, forwards the adapters'
 * events to the TvConnectivityListeners and the TV's messages to the TvMessageListeners registered
 * for their message type.
 */
public class TvConnectivityManager implements TvAdapterListener {

  private static final String TAG = "TvConnectivityManager";

  protected final Context context;
  private final ChromecastAdapter chromecastAdapter;
  private final SamsungAdapter samsungAdapter;
  private final Set<TvConnectivityListener> connectivityListeners = new HashSet<>();
  private final Map<String, Set<TvMessageListener>> messageListeners = new HashMap<>();

  /**
   * discoveryTimeoutMillis is handed to the adapters; 0 lets discovery run until it is stopped.
   */
  protected TvConnectivityManager(Context context, String appURL, String appNamespace,
      long discoveryTimeoutMillis, String appId) {
    this.context = context.getApplicationContext();
    chromecastAdapter = new ChromecastAdapter(this.context, appURL, appNamespace,
        discoveryTimeoutMillis, this, appId);
    samsungAdapter = new SamsungAdapter(this.context, appURL, appNamespace, discoveryTimeoutMillis,
        this);
  }

  public void registerTvConnectivityListener(TvConnectivityListener listener) {
    synchronized (connectivityListeners) {
      connectivityListeners.add(listener);
    }
  }

  public void unregisterTvConnectivityListener(TvConnectivityListener listener) {
    synchronized (connectivityListeners) {
      connectivityListeners.remove(listener);
    }
  }

  /**
   * Both adapters are asked, so a refusal of one does not keep the other from discovering. True
   * when either discovers.
   */
  public boolean startDiscovery() {
    updateWifiState();
    boolean chromecastDiscovering = chromecastAdapter.startDiscovery();
    boolean samsungDiscovering = samsungAdapter.startDiscovery();
    return chromecastDiscovering || samsungDiscovering;
  }

  public void stopDiscovery() {
    chromecastAdapter.stopDiscovery();
    samsungAdapter.stopDiscovery();
  }

  public List<TvService> getDiscoveredTvServices() {
    List<TvService> services = chromecastAdapter.getDiscoveredServices();
    services.addAll(samsungAdapter.getDiscoveredServices());
    return services;
  }

  /**
   * The outcome arrives later as APPLICATION_CONNECTED or APPLICATION_CONNECT_FAILED.
   */
  public boolean connect(TvService service) {
    if (service == null) {
      return false;
    }

    updateWifiState();
    TvAdapter<?> adapter =
        (service.getAdapterType() == TvAdapterType.SAMSUNG) ? samsungAdapter : chromecastAdapter;
    return adapter.connect(service);
  }

  /**
   * True when either adapter was connected.
   */
  public boolean disconnect() {
    boolean chromecastDisconnected = chromecastAdapter.disconnect();
    boolean samsungDisconnected = samsungAdapter.disconnect();
    return chromecastDisconnected || samsungDisconnected;
  }

  /**
   * Goes to the host of whichever adapter is connected; a null message is dropped.
   */
  protected void sendMessage(String message) {
    if (message == null) {
      return;
    }

    chromecastAdapter.sendMessage(message, null);
    samsungAdapter.sendMessage(message, null);
  }

  protected void registerTvMessageListener(TvMessageListener listener, String messageTypeName) {
    synchronized (messageListeners) {
      Set<TvMessageListener> listeners = messageListeners.get(messageTypeName);
      if (listeners == null) {
        listeners = new HashSet<>();
        messageListeners.put(messageTypeName, listeners);
      }
      listeners.add(listener);
    }
  }

  protected void unregisterTvMessageListener(TvMessageListener listener, String messageTypeName) {
    synchronized (messageListeners) {
      Set<TvMessageListener> listeners = messageListeners.get(messageTypeName);
      if (listeners != null) {
        listeners.remove(listener);
      }
    }
  }

  /**
   * Called by the adapters while they hold their own lock; listeners get a copy and no lock of
   * this class is held, so they may call back into discovery and connection.
   */
  @Override
  public void onTvConnectivityUpdate(TvAdapterType type, int newStateOrEvent) {
    Set<TvConnectivityListener> listeners;
    synchronized (connectivityListeners) {
      listeners = new HashSet<>(connectivityListeners);
    }

    for (TvConnectivityListener listener : listeners) {
      try {
        listener.onTvConnectivityUpdate(newStateOrEvent);
      } catch (Exception e) {
      }
    }
  }

  /**
   * The message type is read from the message's "message" section, the way TvMessageHelper writes
   * it; a message without one reaches no listener.
   */
  @Override
  public void onTvMessage(TvAdapterType type, String namespace, String message,
      byte[] binaryData) {
    String messageType = getMessageTypeName(message);
    Set<TvMessageListener> listeners;
    synchronized (messageListeners) {
      Set<TvMessageListener> registered = messageListeners.get(messageType);
      if (registered == null) {
        return;
      }
      listeners = new HashSet<>(registered);
    }

    for (TvMessageListener listener : listeners) {
      try {
        listener.onTvMessage(messageType, message);
      } catch (Exception e) {
      }
    }
  }

  private static String getMessageTypeName(String message) {
    if (message == null) {
      return null;
    }

    try {
      return new JSONObject(message).getJSONObject("message").getString("type");
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * The adapters refuse discovery and connection until they are told Wi-Fi is on.
   */
  private void updateWifiState() {
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    boolean isConnectedToWifi = (wifiManager != null) && wifiManager.isWifiEnabled();
    chromecastAdapter.setIsConnectedToWifi(isConnectedToWifi);
    samsungAdapter.setIsConnectedToWifi(isConnectedToWifi);
  }
}

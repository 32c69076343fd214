/*
 * Base class for TV adapters. Its final public methods take the shared lock, check state and call
 * the abstract hooks that each subclass implements. Subclasses fill serviceMap while discovering,
 * and connect only accepts a service that is present there. Events reach the listener through
 * onConnectivityUpdate. Discovery and connect both refuse to run until setIsConnectedToWifi(true)
 * has been called.
 */
package com.mivinix.mastermind.model.tv;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TvAdapter<S extends TvService> {

  protected final String TAG = this.getClass().getSimpleName();
  protected final Context context;
  protected final TvAdapterType type;
  /**
   * Keyed by service name. Subclasses add and remove entries under lock.
   */
  protected final Map<String, S> serviceMap = new HashMap<>();
  protected final long discoveryTimeoutMillis;
  /**
   * Shared by the base class and the subclasses to guard serviceMap and listener calls.
   */
  protected final Object lock = new Object();
  protected String url;
  protected Uri uri;
  protected String namespace;
  protected boolean isConnectedToWifi = false;
  private final TvAdapterListener listener;

  protected TvAdapter(Context context, TvAdapterType type, String adapterUrl,
      String adapterNamespace, long discoveryTimeoutMillis, TvAdapterListener listener) {
    this.context = context.getApplicationContext();
    this.type = type;
    // For example, a base URL "base" on the Samsung adapter becomes "base?adapter=samsung".
    this.url = adapterUrl + "?adapter=" + type.getUrlAdapterName();
    this.uri = Uri.parse(url);
    this.namespace = adapterNamespace;
    this.discoveryTimeoutMillis = discoveryTimeoutMillis;
    this.listener = listener;
  }

  /**
   * Call this when TvAdapter is going to be terminated. It will stop discovery, disconnect any
   * connected service and clear the discovered services.
   * */
  public final void destroy() {
    synchronized (lock) {
      stopDiscovery();
      disconnect();
      serviceMap.clear();

      onDestroy();
    }
  }

  public final boolean startDiscovery() {
    synchronized (lock) {
      // A running discovery is reported as success without being restarted, and without a new
      // timer or event.
      if (isDiscovering()) {
        return true;
      }

      if (!isConnectedToWifi()) {
        return false;
      }

      serviceMap.clear(); // Clear out old service list, if any.
      onStartDiscoveryRequest();
    }

    // The timer is started outside the lock. It stops discovery when the timeout ends, unless the
    // timeout is zero or negative.
    startDiscoveryTimer(discoveryTimeoutMillis);

    onConnectivityUpdate(TvConnectivityListener.DISCOVERY_STARTED);

    return true;
  }

  public final void stopDiscovery() {
    if (!isDiscovering()) {
      return;
    }

    synchronized (lock) {
      onStopDiscoveryRequest();
    }

    onConnectivityUpdate(TvConnectivityListener.DISCOVERY_STOPPED);
  }

  public final boolean hasDiscoveredService() {
    return (serviceMap.size() > 0);
  }

  public final List<TvService> getDiscoveredServices() {
    return new ArrayList<>(serviceMap.values());
  }

  private final void startDiscoveryTimer(final long timeoutMillis) {
    if (timeoutMillis <= 0) {
      return; // No timeout.
    }

    // Ticks every 250 ms, but only onFinish does any work.
    new CountDownTimer(timeoutMillis, 250) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Nothing to do.
      }

      @Override
      public void onFinish() {
        cancel();
        stopDiscovery();
      }
    }.start();
  }

  /**
   * A service of another adapter type, a null service or one not among the discovered services
   * reports APPLICATION_CONNECT_FAILED; no wifi returns false with no event. A connected service is
   * disconnected and discovery is stopped before connecting.
   */
  public final boolean connect(TvService service) {
    synchronized (lock) {
      // The type check runs before the wifi check, so a service of the wrong type reports a
      // failure even when there is no wifi.
      if ((service != null) && (service.getAdapterType() != type)) {
        onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECT_FAILED);
        return false;
      }

      if (!isConnectedToWifi()) {
        return false;
      }

      // Drops any existing connection, then goes on to connect the requested service.
      disconnect();

      stopDiscovery();

      if (service == null) {
        onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECT_FAILED);
        return false;
      }

      // The lookup by name means the subclass receives its own discovered instance, not the object
      // the caller passed in.
      S discoveredService = serviceMap.get(service.getName());
      if (discoveredService == null) {
        onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECT_FAILED);
        return false;
      }

      // The subclass reports the outcome of the connection through onConnectivityUpdate.
      onConnectRequest(discoveredService);

      return true;
    }
  }

  public final boolean disconnect() {
    // Returns false without calling the hook when nothing is connected.
    if (!isConnected()) {
      return false; // No longer connected
    }

    synchronized (lock) {
      onDisconnectRequest();
      return true;
    }
  }

  public final void sendMessage(String message, String target) {
    // Messages are dropped silently while not connected.
    if (!isConnected()) {
      return;
    }

    onSendMessageRequest(message, target);
  }

  protected final void onMessage(String message, byte[] binaryData) {
    if (listener != null) {
      // The namespace argument given to the listener is always "message".
      listener.onTvMessage(type, "message", message, binaryData);
    }
  }

  protected final void onConnectivityUpdate(int newStateOrEvent) {
    synchronized (lock) {
      if (listener != null) {
        listener.onTvConnectivityUpdate(type, newStateOrEvent);
      }
    }
  }

  public final TvAdapterType getType() {
    return type;
  }

  public final String getAdapterUrl() {
    return url;
  }

  public final void setAdapterUrl(String url) {
    // Disconnects first so the next connect uses the new uri.
    disconnect();
    this.url = url;
    uri = Uri.parse(url);
  }

  public final String getAdapterNamespace() {
    return namespace;
  }

  public final void setAdapterNamespace(String namespace) {
    // Disconnects first so the next connection uses the new namespace.
    disconnect();
    this.namespace = namespace;
  }

  protected final void setIsConnectedToWifi(boolean isConnectedToWifi) {
    this.isConnectedToWifi = isConnectedToWifi;
  }

  protected final boolean isConnectedToWifi() {
    return this.isConnectedToWifi;
  }

  public abstract boolean isConnected();

  public abstract boolean isDiscovering();

  protected abstract boolean onStartDiscoveryRequest();

  protected abstract void onStopDiscoveryRequest();

  protected abstract boolean onConnectRequest(S service);

  protected abstract boolean onDisconnectRequest();

  protected abstract void onSendMessageRequest(String message, String target);

  protected abstract void onDestroy();
}

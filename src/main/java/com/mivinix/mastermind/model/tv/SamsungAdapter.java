/*
 * Uses the Samsung multiscreen library. Search finds Services, and each one is stored by name as a
 * SamsungService in the shared serviceMap. Connecting creates an Application for the adapter uri
 * and namespace, with this object as its connect, disconnect and message listener. onConnect
 * stores the client and reports success, onDisconnect drops the application, and onError reports a
 * failure. Outgoing messages are published as "message" events to the given target, or to "host"
 * when no target is given.
 */
package com.mivinix.mastermind.model.tv;

import android.content.Context;

import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;

public class SamsungAdapter extends TvAdapter<SamsungService> implements
    Channel.OnConnectListener, Channel.OnDisconnectListener, Channel.OnMessageListener,
    Search.OnServiceFoundListener, Search.OnServiceLostListener, Result<Client> {
  /**
   * Connection timeout passed to each Application created in onConnectRequest.
   */
  private static final int CONNECTION_TIMEOUT_MILLIS = 5000;
  /**
   * Event names this adapter listens for; only "message" is registered.
   */
  private final String[] messageTypes = {"message"};
  private Search search = null;
  private Application application = null;
  /**
   * Set in onConnect under the lock.
   */
  protected Client client = null;

  public SamsungAdapter(Context context, String adapterUrl, String adapterNamespace,
      long discoveryTimeoutMillis, TvAdapterListener listener) {
    super(context, TvAdapterType.SAMSUNG, adapterUrl, adapterNamespace, discoveryTimeoutMillis,
        listener);
  }

  @Override
  public boolean isDiscovering() {
    return (search != null) && search.isSearching();
  }

  @Override
  protected boolean onStartDiscoveryRequest() {
    serviceMap.clear(); // Clear out old service list, if any.

    // A new Search is created on each start; onStopDiscoveryRequest stops it and drops it, so
    // isDiscovering then returns false.
    search = Service.search(context);
    search.setOnServiceFoundListener(this);
    search.setOnServiceLostListener(this);
    search.start();

    return true;
  }

  @Override
  protected void onStopDiscoveryRequest() {
    if (search != null) {
      search.stop();
      search = null;
    }

  }

  @Override
  public void onFound(Service service) {
    synchronized (lock) {
      SamsungService samsungService = new SamsungService(service);
      serviceMap.put(service.getName(), samsungService);
    }

    onConnectivityUpdate(TvConnectivityListener.DISCOVERY_FOUND_SERVICE);
  }

  @Override
  public void onLost(Service service) {
    synchronized (lock) {
      serviceMap.remove(service.getName());
    }

    onConnectivityUpdate(TvConnectivityListener.DISCOVERY_LOST_SERVICE);
  }

  @Override
  public boolean isConnected() {
    return (application != null) && application.isConnected();
  }

  @Override
  protected boolean onConnectRequest(SamsungService service) {
    // The uri comes from TvAdapter and carries "?adapter=samsung".
    application = service.getMsfService().createApplication(uri, this.namespace);
    application.setConnectionTimeout(CONNECTION_TIMEOUT_MILLIS);
    application.setOnConnectListener(this);
    application.setOnDisconnectListener(this);
    for (String messageType : messageTypes) {
      application.addOnMessageListener(messageType, this);
    }

    // This object is passed as the Result<Client>. onSuccess does nothing, so success is reported
    // through onConnect instead.
    application.connect(this);
    return true;
  }

  @Override
  protected boolean onDisconnectRequest() {
    if (application != null) {
      application.disconnect();
      application = null;
    }

    return true;
  }

  @Override
  public void onSuccess(Client client) {
  }

  @Override
  public void onConnect(Client client) {
    synchronized (lock) {
      this.client = client;
    }

    onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECTED);
  }

  @Override
  public void onDisconnect(Client client) {
    synchronized (lock) {
      // After this, isConnected returns false.
      application = null;
    }

    onConnectivityUpdate(TvConnectivityListener.APPLICATION_DISCONNECTED);
  }

  @Override
  public void onError(com.samsung.multiscreen.Error error) {
    // Every library error is reported as a connection failure.
    onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECT_FAILED);
  }

  @Override
  protected void onSendMessageRequest(String message, String target) {
    // A null target publishes to "host".
    String publishTarget = (target == null) ? "host" : target;
    application.publish("message", message, publishTarget);
  }

  @Override
  public void onMessage(Message message) {
    synchronized (lock) {
      try {
        // The message data becomes the text and the payload is passed on as binary data.
        onMessage(this.getMessageDataAsString(message), message.getPayload());
      } catch (Exception e) {
        // If we somehow got an exception, then don't leak it out of here.
      }
    }
  }

  private String getMessageDataAsString(Message message) {
    // Null data gives null, a String is used as is, and any other object is converted with
    // toString.
    return (message.getData() == null) ? null : ((message.getData() instanceof String) ? ((String)
        message
        .getData()) : message.getData().toString());
  }

  @Override
  public void onDestroy() {
    // Nothing to do.
  }
}

/*
 * Discovers cast routes through MediaRouter and keeps them as ChromecastService entries in the
 * shared serviceMap. It connects by building a GoogleApiClient for the chosen device, launching
 * the receiver app once the client connects, and registering itself as the message receiver on the
 * namespace. Control runs onConnectRequest, launchReceiver, onConnected, then the
 * launchApplication result, which stores the session id, sets mApplicationStarted and reports
 * APPLICATION_CONNECTED. A suspension marks mWaitingForReconnect so the next onConnected only
 * restores the callback, and teardown is the shared cleanup path that resets all connection state.
 */
package com.mivinix.mastermind.model.tv;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public class ChromecastAdapter extends TvAdapter<ChromecastService> implements
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    Cast.MessageReceivedCallback {

  /**
   * Receiver application id, used both for the route selector category and for launchApplication.
   */
  private final String mAppId;
  private final MediaRouter mMediaRouter;
  /**
   * Matches only routes whose devices can run the receiver for mAppId.
   */
  private final MediaRouteSelector mMediaRouteSelector;
  private final Cast.Listener mCastListener = new CastListener();
  private final Cast.MessageReceivedCallback mMessageReceivedCallback = this;
  private final MediaRouter.Callback mMediaRouterCallback;
  private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = this;
  private final GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = this;
  /**
   * Set while the router callback is registered; isDiscovering reports it directly.
   */
  private boolean mDiscoveryStarted;
  /**
   * Null when no connection attempt is active; launchReceiver replaces it and teardown clears it.
   */
  private GoogleApiClient mApiClient;
  private CastDevice mSelectedDevice;
  /**
   * Set by onConnectionSuspended and read by the next onConnected to tell a reconnect apart from a
   * first connect.
   */
  private boolean mWaitingForReconnect;
  private String mSessionId;
  /**
   * Becomes true only after launchApplication succeeds; teardown uses it to decide whether to stop
   * the app and report an event.
   */
  private boolean mApplicationStarted;

  public ChromecastAdapter(Context context, String adapterUrl, String adapterNamespace,
      long discoveryTimeoutMillis, TvAdapterListener listener, String appId) {
    // The namespace is prefixed here, so "game" becomes "urn:x-cast:game", while SamsungAdapter
    // passes its namespace unchanged.
    super(context, TvAdapterType.CHROMECAST, adapterUrl, "urn:x-cast:" + adapterNamespace,
        discoveryTimeoutMillis, listener);
    this.mAppId = appId;
    mMediaRouter = MediaRouter.getInstance(context);
    mMediaRouteSelector =
        new MediaRouteSelector.Builder().addControlCategory(
            CastMediaControlIntent.categoryForCast(mAppId)).build();
    mMediaRouterCallback = new MyMediaRouterCallback();
  }

  @Override
  public void onDestroy() {
    // Passing true also switches the router back to its default route.
    teardown(true);
  }

  @Override
  public boolean isDiscovering() {
    return mDiscoveryStarted;
  }

  @Override
  protected boolean onStartDiscoveryRequest() {
    serviceMap.clear(); // Clear out old service list, if any.

    // The flag is set before the callback is added, so isDiscovering already returns true when
    // routes start arriving.
    mDiscoveryStarted = true;
    // CALLBACK_FLAG_REQUEST_DISCOVERY keeps discovery running while the callback is registered.
    mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);

    return true;
  }

  @Override
  protected void onStopDiscoveryRequest() {
    mDiscoveryStarted = false;
    mMediaRouter.removeCallback(mMediaRouterCallback);
  }

  @Override
  public boolean isConnected() {
    return mApiClient != null && mApiClient.isConnected();
  }

  @Override
  protected boolean onConnectRequest(ChromecastService service) {
    // Reads the CastDevice from the route extras kept in ChromecastService. The result arrives
    // later through onConnected or onConnectionFailed, so returning true only means the attempt
    // began.
    mSelectedDevice = CastDevice.getFromBundle(service.getRouteInfo().getExtras());
    launchReceiver();
    return true;
  }

  private void launchReceiver() {
    try {
      Cast.CastOptions.Builder apiOptionsBuilder =
          new Cast.CastOptions.Builder(mSelectedDevice, mCastListener);

      // A fresh client is built for each attempt and replaces any previous reference.
      mApiClient =
          new GoogleApiClient.Builder(context).addApi(Cast.API, apiOptionsBuilder.build())
              .addConnectionCallbacks(mConnectionCallbacks)
              .addOnConnectionFailedListener(mOnConnectionFailedListener).build();

      mApiClient.connect();
    } catch (Exception e) {
      // A failure while building or starting the client is reported right away, because no
      // callback will follow.
      onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECT_FAILED);
    }
  }

  @Override
  protected boolean onDisconnectRequest() {
    // Passing false leaves the current route selected.
    teardown(false);
    mSelectedDevice = null;
    return true;
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    // Ignores a callback that arrives after teardown has cleared the client.
    if (mApiClient == null) {
      return;
    }

    try {
      if (mWaitingForReconnect) {
        mWaitingForReconnect = false;

        // Check if the receiver app is still running
        if (connectionHint != null
            && connectionHint
                .getBoolean("com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING")) {
          // The receiver app stopped while the client was suspended, so the whole connection is
          // dropped and the default route is restored.
          teardown(true);
        } else {
          // Re-register message handling callback with the cast api
          try {
            // After a reconnect the app is still running, so only the message callback is
            // registered again.
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient, namespace,
                mMessageReceivedCallback);
          } catch (Exception e) {
            // Ignore exceptions when registering the callback
          }
        }
      } else {
        // First connection: the receiver app is launched, and the outcome is handled in the result
        // callback.
        Cast.CastApi.launchApplication(mApiClient, mAppId).setResultCallback(
            new ResultCallback<Cast.ApplicationConnectionResult>() {
              @Override
              public void onResult(Cast.ApplicationConnectionResult result) {
                Status status = result.getStatus();
                if (status.isSuccess()) {
                  // Kept so teardown can stop this exact application session.
                  mSessionId = result.getSessionId();

                  mApplicationStarted = true;

                  // Create the app channel
                  try {
                    Cast.CastApi.setMessageReceivedCallbacks(mApiClient, namespace,
                        mMessageReceivedCallback);

                    onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECTED);
                  } catch (Exception e) {
                    // The app launched but the channel could not be set up; teardown, which now
                    // sees mApplicationStarted true, stops the app and reports an event, and a
                    // failure event follows.
                    teardown(true);
                    onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECT_FAILED);
                  }
                } else {
                  // The launch itself failed; mApplicationStarted is still false, so teardown
                  // reports nothing and only the failure here is sent.
                  teardown(true);
                  onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECT_FAILED);
                }
              }
            });
      }
    } catch (Exception e) {
      onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECT_FAILED);
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // The client is kept; onConnected later decides between resuming and tearing down.
    mWaitingForReconnect = true;
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // Keeps the current route; teardown reports only if the app had started, so a failure before
    // the launch is reported here.
    boolean wasApplicationStarted = mApplicationStarted;
    teardown(false);
    if (!wasApplicationStarted) {
      onConnectivityUpdate(TvConnectivityListener.APPLICATION_CONNECT_FAILED);
    }
  }

  /**
   * Tears down the Chromecast app by stopping application and disconnect the API client.
   * */
  private void teardown(boolean selectDefaultRoute) {
    if (mApiClient != null) {
      // Only a started app is stopped and reported. Otherwise the client is just dropped without
      // any event.
      if (mApplicationStarted) {
        if (mApiClient.isConnected() || mApiClient.isConnecting()) {
          // Captured before disconnect changes the state. A client that was still connecting
          // reports APPLICATION_CONNECT_FAILED instead of APPLICATION_DISCONNECTED.
          boolean wasConnected = mApiClient.isConnected();

          // Removing the message callback is not strictly necessary, but it's good to clean-up
          // applicable callbacks.
          try {
            Cast.CastApi.stopApplication(mApiClient, mSessionId);
            Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, namespace);
          } catch (Exception e) {
            // Ignore exception and force disconnect
          }

          // Disconnect runs even if stopping the app or removing the callback threw.
          mApiClient.disconnect();

          onConnectivityUpdate(wasConnected ? TvConnectivityListener.APPLICATION_DISCONNECTED
              : TvConnectivityListener.APPLICATION_CONNECT_FAILED);
        }
        mApplicationStarted = false;
      }
      mApiClient = null;
    }

    // True on destroy and on failures, false on an explicit disconnect or a connection failure.
    if (selectDefaultRoute) {
      mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
    }

    // Cleared in every case, so a later onConnected cannot mistake the next connect for a
    // reconnect.
    mSelectedDevice = null;
    mWaitingForReconnect = false;
    mSessionId = null;
  }

  @Override
  protected void onSendMessageRequest(String message, String target) {
    if (mApiClient != null) {
      try {
        // Waits up to 10 seconds for the send result, then discards it; failures are neither
        // retried nor reported.
        Cast.CastApi.sendMessage(mApiClient, this.namespace, message).setResultCallback(
            new ResultCallback<Status>() {
              @Override
              public void onResult(Status result) {
              }
            }, 10, TimeUnit.SECONDS);
      } catch (Exception e) {
        // Ignore send failures.
      }
    }
  }

  @Override
  public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    // Messages are passed on under the shared lock, with no binary data.
    synchronized (lock) {
      try {
        onMessage(message, null);
      } catch (Exception e) {
        // If we somehow got an exception, then don't leak it out of here.
      }
    }
  }

  /**
   * The {@link MediaRouter.Callback} which keeps the discovered cast routes up to date.
   * */
  private class MyMediaRouterCallback extends MediaRouter.Callback {

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
      synchronized (lock) {
        ChromecastService service = new ChromecastService(route);
        // Keyed by route name, so a second route with the same name replaces the first.
        serviceMap.put(service.getName(), service);
      }

      onConnectivityUpdate(TvConnectivityListener.DISCOVERY_FOUND_SERVICE);
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
      synchronized (lock) {
        // The key is the route name, the same key used when the route was added.
        serviceMap.remove(route.getName());
      }

      onConnectivityUpdate(TvConnectivityListener.DISCOVERY_LOST_SERVICE);
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
      synchronized (lock) {
        // The entry is rebuilt so the stored RouteInfo is the current one, and the change is
        // reported as a found service.
        serviceMap.remove(route.getName());

        ChromecastService service = new ChromecastService(route);
        serviceMap.put(route.getName(), service);
      }

      onConnectivityUpdate(TvConnectivityListener.DISCOVERY_FOUND_SERVICE);
    }
  }

  /**
   * This handles updates from the Chromecast.
   * */
  private class CastListener extends Cast.Listener {

    @Override
    public void onActiveInputStateChanged(int activeInputState) {
    }

    @Override
    public void onApplicationMetadataChanged(ApplicationMetadata metadata) {
    }

    @Override
    public void onApplicationStatusChanged() {
    }

    @Override
    public void onStandbyStateChanged(int standbyState) {
    }

    @Override
    public void onVolumeChanged() {
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
      // The receiver app went away, so the connection is torn down and the default route is
      // selected.
      teardown(true);
    }
  }
}

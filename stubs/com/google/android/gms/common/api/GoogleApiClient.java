// Stand-in for Google Play services (common) (its services run in the Play services app on a device,
// which is not here): a client that always connects, reporting onConnected through the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Map<Api<?>, Api.ApiOptions> apis = new HashMap<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            apis.put(api, null);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** The stand-in never fails to connect, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            // Builds even with no API added, unlike Play services, whose build throws
            // IllegalArgumentException when addApi was never called.
            return new GoogleApiClient(apis, connectionCallbacks);
        }
    }

    private final Map<Api<?>, Api.ApiOptions> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Map<Api<?>, Api.ApiOptions> apis,
            List<ConnectionCallbacks> connectionCallbacks) {
        this.apis = new HashMap<>(apis);
        this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect before this runs cancels the connection.
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Not in the SDK: lets the stand-in Cast API find the options (the CastDevice) this client was
     * built with.
     */
    @SuppressWarnings("unchecked")
    public <O extends Api.ApiOptions> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }
}

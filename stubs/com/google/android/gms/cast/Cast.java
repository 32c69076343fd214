// Stand-in for Google Cast (the receiver app runs on a Cast TV, which is not here): launching the
// receiver app always succeeds with a new session id, and each message sent is kept on the stand-in
// TV (CastDevice) the client was built for.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public final class Cast {

    public static final Api<CastOptions> API = new Api<>();

    public static final CastApi CastApi = new StandInCastApi();

    private Cast() {
    }

    public interface CastApi {

        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                String applicationId);

        PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId);

        PendingResult<Status> sendMessage(GoogleApiClient client, String namespace,
                String message);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks);

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace);
    }

    public interface ApplicationConnectionResult extends Result {

        String getSessionId();
    }

    public interface MessageReceivedCallback {

        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /** Receiver state changes; the stand-in TV never reports any. */
    public static class Listener {

        public void onApplicationStatusChanged() {
        }

        public void onApplicationMetadataChanged(ApplicationMetadata applicationMetadata) {
        }

        public void onApplicationDisconnected(int statusCode) {
        }

        public void onActiveInputStateChanged(int activeInputState) {
        }

        public void onStandbyStateChanged(int standbyState) {
        }

        public void onVolumeChanged() {
        }
    }

    public static final class CastOptions implements Api.ApiOptions.HasOptions {

        private final CastDevice castDevice;

        private CastOptions(CastDevice castDevice) {
            this.castDevice = castDevice;
        }

        public static final class Builder {

            private final CastDevice castDevice;

            public Builder(CastDevice castDevice, Listener castListener) {
                this.castDevice = castDevice;
            }

            public CastOptions build() {
                return new CastOptions(castDevice);
            }
        }
    }

    private static final class StandInCastApi implements CastApi {

        private static final Status SUCCESS = new Status(0);

        private static CastDevice deviceOf(GoogleApiClient client) {
            return client.getApiOptions(API).castDevice;
        }

        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                String applicationId) {
            final String sessionId = UUID.randomUUID().toString();
            return new PendingResult<ApplicationConnectionResult>(
                    new ApplicationConnectionResult() {
                        @Override
                        public Status getStatus() {
                            return SUCCESS;
                        }

                        @Override
                        public String getSessionId() {
                            return sessionId;
                        }
                    });
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            return new PendingResult<>(SUCCESS);
        }

        @Override
        public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace,
                String message) {
            deviceOf(client).keepMessage(message);
            return new PendingResult<>(SUCCESS);
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks) {
            deviceOf(client).messageCallbacks.put(namespace, callbacks);
        }

        @Override
        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) {
            deviceOf(client).messageCallbacks.remove(namespace);
        }
    }
}

// Stand-in for Firebase Cloud Messaging (messages go to and come from the FCM server, which is not
// here): a data message, built by the app to send upstream or by a run to play one FCM delivers.
// Only its data is kept; the address, id and time to live matter to the FCM server alone.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
        }

        public Builder setMessageId(String messageId) {
            return this;
        }

        public Builder setTtl(int ttl) {
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data));
        }
    }
}

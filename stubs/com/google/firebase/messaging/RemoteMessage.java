// Stand-in for Firebase Cloud Messaging (messages go to and come from the FCM server, which is not
// here): a data message, built by the app to send upstream or by a run to play one FCM delivers.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String to;
    private final String messageId;
    private final int ttl;
    private final Map<String, String> data;

    private RemoteMessage(String to, String messageId, int ttl, Map<String, String> data) {
        this.to = to;
        this.messageId = messageId;
        this.ttl = ttl;
        this.data = data;
    }

    /** A message built here names no sender. */
    public String getFrom() {
        return null;
    }

    public String getTo() {
        return to;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getTtl() {
        return ttl;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private final String to;
        private final Map<String, String> data = new HashMap<>();
        private String messageId;
        private int ttl;

        public Builder(String to) {
            this.to = to;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, messageId, ttl, new HashMap<>(data));
        }
    }
}

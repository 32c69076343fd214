// Stand-in for the Samsung MultiScreen SDK (it talks to a Samsung TV, which is not here): a
// message the app on a stand-in TV sends to the phone.
package com.samsung.multiscreen;

public class Message {

    private final String event;
    private final Object data;
    private final byte[] payload;

    Message(String event, Object data, byte[] payload) {
        this.event = event;
        this.data = data;
        this.payload = payload;
    }

    public String getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }

    public byte[] getPayload() {
        return payload;
    }
}

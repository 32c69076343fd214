// Stand-in for the Samsung MultiScreen SDK (it talks to a Samsung TV, which is not here): a
// stand-in Samsung TV. A run makes one and puts it on the stand-in network (Search.addTv); the TV
// keeps the messages published to it and can send messages to the phone.
package com.samsung.multiscreen;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Service {

    private final String id;
    private final String name;
    /** Data of the messages the phone published, in order. */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    /** The channels connected to this TV. */
    final List<Channel> channels = new CopyOnWriteArrayList<>();

    /** Run hook: a Samsung TV with this id and name. */
    public Service(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Search search(Context context) {
        return new Search();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The stand-in TV runs whatever app is asked for, at any uri and channel id. */
    public Application createApplication(Uri uri, String channelId) {
        return new Application(this);
    }

    void keepMessage(Object data) {
        messages.add(String.valueOf(data));
    }

    /** Run hook: the data of the messages published to this TV, oldest first. */
    public List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    /**
     * Run hook: the app on this TV sends a message with this event; the message listeners that
     * connected channels added for the event get it through the main looper.
     */
    public void sendToPhone(String event, Object data) {
        for (Channel channel : channels) {
            channel.receive(new Message(event, data, null));
        }
    }
}

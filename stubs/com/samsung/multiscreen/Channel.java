// Stand-in for the Samsung MultiScreen SDK (it talks to a Samsung TV, which is not here): a
// channel to the app on a stand-in TV. Connecting always succeeds, published messages are kept on
// the TV, and every callback comes through the main looper.
package com.samsung.multiscreen;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Channel {

    public interface OnConnectListener {

        void onConnect(Client client);
    }

    public interface OnDisconnectListener {

        void onDisconnect(Client client);
    }

    public interface OnMessageListener {

        void onMessage(Message message);
    }

    private final Service service;
    private final Map<String, List<OnMessageListener>> onMessageListeners = new HashMap<>();
    private OnConnectListener onConnectListener;
    private OnDisconnectListener onDisconnectListener;
    private volatile boolean connected;
    private Client client;

    Channel(Service service) {
        this.service = service;
    }

    /** Connecting never waits here. */
    public void setConnectionTimeout(int timeout) {
    }

    public void setOnConnectListener(OnConnectListener listener) {
        onConnectListener = listener;
    }

    public void setOnDisconnectListener(OnDisconnectListener listener) {
        onDisconnectListener = listener;
    }

    public void addOnMessageListener(String event, OnMessageListener listener) {
        synchronized (onMessageListeners) {
            List<OnMessageListener> listeners = onMessageListeners.get(event);
            if (listeners == null) {
                listeners = new ArrayList<>();
                onMessageListeners.put(event, listeners);
            }
            listeners.add(listener);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Reports result.onSuccess, then OnConnectListener.onConnect. */
    public void connect(final Result<Client> result) {
        // Always succeeds, so result.onError is never called, while the SDK reports a failed
        // connection through it.
        post(new Runnable() {
            @Override
            public void run() {
                client = new Client();
                connected = true;
                service.channels.add(Channel.this);
                if (result != null) {
                    result.onSuccess(client);
                }
                if (onConnectListener != null) {
                    onConnectListener.onConnect(client);
                }
            }
        });
    }

    /** Not connected at once; OnDisconnectListener.onDisconnect follows. */
    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        service.channels.remove(this);
        final Client disconnected = client;
        post(new Runnable() {
            @Override
            public void run() {
                if (onDisconnectListener != null) {
                    onDisconnectListener.onDisconnect(disconnected);
                }
            }
        });
    }

    /** Kept on the TV while connected; the stand-in TV shows every target the same. */
    public void publish(String event, Object data, String target) {
        if (connected) {
            service.keepMessage(data);
        }
    }

    void receive(final Message message) {
        final List<OnMessageListener> listeners;
        synchronized (onMessageListeners) {
            List<OnMessageListener> forEvent = onMessageListeners.get(message.getEvent());
            if (forEvent == null) {
                return;
            }
            listeners = new ArrayList<>(forEvent);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageListener listener : listeners) {
                    listener.onMessage(message);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

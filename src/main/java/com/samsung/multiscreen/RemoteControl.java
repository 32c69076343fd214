/*
 * Lets a phone act as a remote for a screen service over a channel: it sends key presses, mouse
 * moves and clicks, and typed text, and passes keyboard and touch events back to a listener. Each
 * outgoing action builds a map payload keyed by TypeOfRemote and Cmd and publishes it under one
 * method name. connect must run first, because the keyboard and touch listeners are registered
 * only after it succeeds; access-denied and timeout messages are registered before connecting and
 * go to the stored connect callback. Mouse moves can be merged: moves that arrive while a send is
 * pending are added to a shared delta, which the pending task sends and then clears.
 */
package com.samsung.multiscreen;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.samsung.multiscreen.util.RunUtil;

import java.util.HashMap;
import java.util.Map;

class RemoteControl {
    private static final String TAG = "RemoteControl";
    /**
     * Sent as DataOfCmd alongside typed text so the receiver knows that Cmd holds Base64 text.
     */
    private static final String ENCODING_METHOD = "base64";
    private static final String CHANNEL_NAME = "samsung.remote.control";
    private static final String KEYBOARD_SHOWN_EVENT = "ms.remote.imeStart";
    private static final String KEYBOARD_CLOSED_EVENT = "ms.remote.imeEnd";
    private static final String KEYBOARD_UPDATE_EVENT = "ms.remote.imeUpdate";
    private static final String REMOTECONTROL_ACCESS_DENIED = "ms.channel.unauthorized";
    private static final String REMOTECONTROL_TIMEOUT_EVENT = "ms.channel.timeOut";
    private static final String CMD_MOVE = "Move";
    private static final String CMD_PROCESSMOUSEDEVICE = "ProcessMouseDevice";
    private static final String CMD_SENDREMOTEKEY = "SendRemoteKey";
    private static final String CMD_SENDINPUTSTRING = "SendInputString";
    private static final String CMD_SENDINPUTEND = "SendInputEnd";
    private static final String INPUTTYPE_DEFAULT = "input";
    private static final String INPUTTYPE_PASSWORD = "password";
    private static final String KEYBOARD_TOUCHENABLE_EVENT = "ms.remote.touchEnable";
    private static final String KEYBOARD_TOUCHDISABLE_EVENT = "ms.remote.touchDisable";
    /**
     * With this default of zero the throttle in sendMouseMove is off, because it applies only when
     * the interval is above zero.
     */
    private static final int MOUSE_MOVE_EVENTS_MIN_INTERVAL = 0;
    /**
     * Method name passed to publish for every command this class sends.
     */
    static final String METHOD_REMOTECONTROL = "ms.remote.control";
    private static final String PROPERTY_TYPEOFREMOTE = "TypeOfRemote";
    private static final String PROPERTY_CMD = "Cmd";
    private static final String PROPERTY_DATAOFCMD = "DataOfCmd";
    private static final String PROPERTY_OPTION = "Option";
    private static final String PROPERTY_POSITION = "Position";
    private static final String PROPERTY_TIME = "Time";
    private static final String PROPERTY_X = "x";
    private static final String PROPERTY_Y = "y";
    /**
     * Sum of moves not yet sent; null means no send is pending, so the next move starts a new one.
     */
    private CoordinatesDelta currentMoveDelta = null;
    private OnRCChannelMessageListener OnRCChannelMessageListener;
    private OnRemoteControlListener OnRemoteControlListener;
    /**
     * Set only in the constructor from the service's "remote_touchPad" support flag; touch events
     * from the channel reach the listener but do not change this field.
     */
    private boolean isTouchEnabled = false;
    private Channel channel;
    /**
     * Time in milliseconds of the last published move; because it starts at zero, the gap for the
     * first move is far above any interval, so that move is never delayed.
     */
    private long timeOfLastMoveEvent = 0;
    /**
     * Minimum gap in milliseconds between published moves, compared against differences of
     * currentTimeMillis.
     */
    private int MouseMoveEventsInterval = MOUSE_MOVE_EVENTS_MIN_INTERVAL;
    /**
     * Kept so the message listener can report access-denied and timeout messages to the caller of
     * connect after connect has returned.
     */
    private Result<Client> connectCallback;
    private boolean debug = false;
    /**
     * Messages given to Error.create when the channel reports those two events.
     */
    public static final String REMOTECONTROL_ACCESS_DENIED_ERROR = "Access denied";
    public static final String REMOTECONTROL_TIMEOUT_ERROR = "Timeout";

    /**
     * Creates the channel under the fixed remote-control channel name and reads touch-pad support
     * from the service once.
     */
    RemoteControl(Service service, Uri uri) {
        OnRCChannelMessageListener = new OnRCChannelMessageListener();
        channel = new Channel(service, uri, CHANNEL_NAME);

        if (channel != null) {
            isTouchEnabled = service.isSupport("remote_touchPad");
        }
    }

    public int getMouseMoveEventsInterval() {
        return MouseMoveEventsInterval;
    }

    public void setMouseMoveEventsInterval(int interval) {
        MouseMoveEventsInterval = interval;
    }

    public void setOnRemoteControlListener(OnRemoteControlListener listener) {
        OnRemoteControlListener = listener;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The keyboard and touch events are registered only in onSuccess, so a failed connect leaves
     * only the access-denied and timeout listeners in place.
     */
    public void connect(Map<String, String> params, final Result<Client> connectCallback) {
        this.connectCallback = connectCallback;
        // Registered before channel.connect so these two events are listened for while the
        // connection is still being made.
        channel.addOnMessageListener(REMOTECONTROL_TIMEOUT_EVENT, OnRCChannelMessageListener);
        channel.addOnMessageListener(REMOTECONTROL_ACCESS_DENIED, OnRCChannelMessageListener);
        // Inside this anonymous class, connectCallback is the final parameter, which is the same
        // object stored in the field above.
        Result resultCallback = new Result<Client>() {
            @Override
            public void onSuccess(Client client) {
                if (isDebug()) {
                    Log.d(TAG, " remote control connect : onSuccess ");
                }
                // The caller is told of success before the keyboard and touch listeners are added.
                if (connectCallback != null) {
                    connectCallback.onSuccess(client);
                }
                // do not register for channel events if channel is not successfully connected
                channel.addOnMessageListener(KEYBOARD_CLOSED_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(KEYBOARD_SHOWN_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(KEYBOARD_UPDATE_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(KEYBOARD_TOUCHENABLE_EVENT, OnRCChannelMessageListener);
                channel.addOnMessageListener(KEYBOARD_TOUCHDISABLE_EVENT, OnRCChannelMessageListener);
                channel.setPingCheck(false);
            }

            @Override
            public void onError(Error e) {
                if (isDebug()) {
                    Log.d(TAG, " remote control connect : onError " + e.toString());
                }
                if (connectCallback != null) {
                    connectCallback.onError(e);
                }
            }
        };
        channel.connect(params, resultCallback);
    }

    public void setOnConnectListener(Channel.OnConnectListener listener) {
        channel.setOnConnectListener(listener);
    }

    public void setOnDisconnectListener(Channel.OnDisconnectListener listener) {
        channel.setOnDisconnectListener(listener);
    }

    public void setOnClientConnectListener(Channel.OnClientConnectListener listener) {
        channel.setOnClientConnectListener(listener);
    }

    public void setOnClientDisconnectListener(Channel.OnClientDisconnectListener listener) {
        channel.setOnClientDisconnectListener(listener);
    }

    public void setOnReadyListener(Channel.OnReadyListener listener) {
        channel.setOnReadyListener(listener);
    }

    public void setOnErrorListener(Channel.OnErrorListener listener) {
        channel.setOnErrorListener(listener);
    }

    public void removeAllListeners() {
        channel.removeAllListeners();
    }

    /**
     * Connects with no callback, so no message listeners are added and the stored connect callback
     * keeps its previous value.
     */
    public void connect() {
        channel.connect(null);
    }

    /**
     * Passes null, so the message listeners added by connect are not removed here, unlike in
     * disconnect with a callback.
     */
    public void disconnect() {
        channel.disconnect(null);
    }

    public void disconnect(final Result<Client> disconnectCallback) {
        Result resultCallback = new Result<Client>() {
            @Override
            public void onSuccess(Client client) {
                if (isDebug()) {
                    Log.d(TAG, " remote control connect : onSuccess ");
                }
                if (disconnectCallback != null) {
                    disconnectCallback.onSuccess(client);
                }
                // Listeners are removed only after a successful disconnect and after the caller
                // has been told; on error they stay registered.
                channel.removeOnMessageListeners();
            }

            @Override
            public void onError(Error e) {
                // Logged whether or not debug is on, unlike the other log calls.
                Log.d(TAG, " remote control disconnect : onError " + e.toString());
                if (disconnectCallback != null) {
                    disconnectCallback.onError(e);
                }
            }
        };
        channel.disconnect(resultCallback);
    }

    public boolean isConnected() {
        return channel.isConnected();
    }

    /**
     * x and y are relative offsets that are summed while a send is pending. For example, with an
     * interval of 50, a last send at 1000 ms and a call with (3, 4) at 1020 ms, the gap of 20 is
     * under 50 so the send is delayed; a second call with (2, -1) makes the delta (5, 3), and that
     * single move is published.
     */
    public void sendMouseMove(final int x, final int y) {
        if (isDebug()) {
            Log.d(TAG, " remote control send move event time " + System.currentTimeMillis() + " is touch enabled  " + isTouchEnabled);
        }

        // Returns only when the channel is neither connected nor touch-capable; either condition
        // alone lets the move through.
        if (!isConnected() && !isTouchEnabled) {
            return;
        }

        // The runnable reads the shared delta when it runs, not its own x and y, which it only
        // logs; this is how later moves join a pending send.
        final Runnable moveRunnable = new Runnable() {
            @Override
            public void run() {
                if (isDebug()) {
                    Log.d(TAG, " remote control send device move event: x " + x + " y " + y + " in time: " + System.currentTimeMillis());
                }
                Map<String, Object> payload = new HashMap<String, Object>();
                payload.put(PROPERTY_TYPEOFREMOTE, CMD_PROCESSMOUSEDEVICE);

                Map<String, Object> positionMap = new HashMap<String, Object>();
                positionMap.put(PROPERTY_X, currentMoveDelta.x);
                positionMap.put(PROPERTY_Y, currentMoveDelta.y);
                // The time is sent as a string of milliseconds.
                positionMap.put(PROPERTY_TIME, System.currentTimeMillis() + "");
                payload.put(PROPERTY_POSITION, positionMap);

                payload.put(PROPERTY_CMD, CMD_MOVE);
                channel.publish(METHOD_REMOTECONTROL, "", payload);

                // Clearing the delta marks that no send is pending, so the next move schedules a
                // new runnable instead of adding to one already sent.
                currentMoveDelta = null;
                timeOfLastMoveEvent = System.currentTimeMillis();
            }
        };

        if (currentMoveDelta == null) {
            currentMoveDelta = new CoordinatesDelta(x, y);
            long timeNow = System.currentTimeMillis();
            // Delays only when throttling is on and the last send was less than one interval ago;
            // otherwise the move goes to RunUtil.runOnUI with no delay.
            if ((MouseMoveEventsInterval > 0) && (timeNow - timeOfLastMoveEvent < MouseMoveEventsInterval)) {
                // Sending move events too often, delay this one and accumulate further moves meanwhile
                RunUtil.runOnUiDelayed(moveRunnable, MouseMoveEventsInterval);

            } else {
                RunUtil.runOnUI(moveRunnable);
            }
        } else {
            // A send is already pending, so this move is added to it and no new runnable is
            // created.
            currentMoveDelta.x += x;
            currentMoveDelta.y += y;
        }
    }

    /**
     * Uses the same connection guard as moves; the payload has no position, and Cmd is the enum
     * constant's name, such as LeftClick.
     */
    public void sendMouseClick(final ClickType type) {
        if (!isConnected() && !isTouchEnabled) {
            return;
        }
        if (isDebug()) {
            Log.d(TAG, " remote control send device mouse click event: operation " + type.toString());
        }
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put(PROPERTY_TYPEOFREMOTE, CMD_PROCESSMOUSEDEVICE);
        payload.put(PROPERTY_CMD, type.toString());

        channel.publish(METHOD_REMOTECONTROL, "", payload);
    }

    /**
     * Not guarded by connection state, unlike the mouse methods. Cmd is the constant name such as
     * Press, DataOfCmd is the key name given by the caller, and Option is always the string
     * "false".
     */
    public void sendRemoteKey(String data, final KeyOperation operation) {
        if (isDebug()) {
            Log.d(TAG, " remote control send remote key " + data + " cmd " + operation.toString());
        }

        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put(PROPERTY_TYPEOFREMOTE, CMD_SENDREMOTEKEY);
        payload.put(PROPERTY_CMD, operation.toString());
        payload.put(PROPERTY_DATAOFCMD, data);
        payload.put(PROPERTY_OPTION, "false");

        channel.publish(METHOD_REMOTECONTROL, "", payload);
    }

    /**
     * data must not be null, because getBytes is called on it.
     */
    public void sendInputString(String data) {
        if (isDebug()) {
            Log.d(TAG, " remote control send string " + data);
        }
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put(PROPERTY_TYPEOFREMOTE, CMD_SENDINPUTSTRING);

        // getBytes uses the platform default charset; NO_WRAP keeps the encoded text on one line,
        // so "hi" becomes "aGk=".
        String encodedString = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
        if (isDebug()) {
            Log.d(TAG, " remote control send encoded string " + encodedString);
        }
        // Cmd carries the encoded text itself and DataOfCmd names its encoding.
        payload.put(PROPERTY_CMD, encodedString);
        payload.put(PROPERTY_DATAOFCMD, ENCODING_METHOD);

        channel.publish(METHOD_REMOTECONTROL, "", payload);
    }

    /**
     * The payload holds only the type, with no Cmd.
     */
    public void sendInputEnd() {
        if (isDebug()) {
            Log.d(TAG, " remote control send input end ");
        }
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put(PROPERTY_TYPEOFREMOTE, CMD_SENDINPUTEND);
        channel.publish(METHOD_REMOTECONTROL, "", payload);
    }

    /**
     * Sent by name through toString as the Cmd of a remote key.
     */
    public enum KeyOperation {
        Click,
        Press,
        Release
    }

    /**
     * Sent by name as the Cmd of a mouse click.
     */
    public enum ClickType {
        LeftClick,
        RightClick
    }

    /**
     * Called from OnRCChannelMessageListener for the keyboard and touch events registered after a
     * successful connect.
     */
    public interface OnRemoteControlListener {
        public void onKeyboardHide();

        public void onKeyboardShow(InputType inputType);

        public void onKeyboardSync(String data);

        public void onTouchEnabled(boolean enabled);
    }

    /**
     * Derived from the data of the shown-keyboard event: "input" gives Default, and any other
     * non-null string gives Password.
     */
    public enum InputType {
        Default,
        Password
    }

    /**
     * Fields are mutable so pending moves can be added in place.
     */
    private class CoordinatesDelta {
        int x;
        int y;

        CoordinatesDelta(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Handles every event this class registers: keyboard and touch events are dispatched by event
     * name to the remote-control listener, and the two error events become errors on the connect
     * callback.
     */
    private class OnRCChannelMessageListener implements Channel.OnMessageListener {
        @Override
        public void onMessage(Message message) {
            if (isDebug()) {
                Log.d("OnRemoteControlMessageReceiver", "on message received " + message.getEvent());
            }
            // Access-denied and timeout messages always reach the connect callback; the other
            // events go to the remote-control listener, when one is set.
            if (OnRemoteControlListener != null
                    && !message.getEvent().equals(REMOTECONTROL_ACCESS_DENIED)
                    && !message.getEvent().equals(REMOTECONTROL_TIMEOUT_EVENT)) {
                switch (message.getEvent()) {
                    case KEYBOARD_CLOSED_EVENT:
                        if (isDebug()) {
                            Log.d(TAG, "on message " + KEYBOARD_CLOSED_EVENT);
                        }
                        OnRemoteControlListener.onKeyboardHide();
                        break;
                    case KEYBOARD_SHOWN_EVENT:
                        // The cast throws ClassCastException if the data is not a String.
                        String inputTypeStr = (String) message.getData();
                        if (isDebug()) {
                            Log.d(TAG, "on message " + KEYBOARD_SHOWN_EVENT + " input type " + inputTypeStr);
                        }
                        // Null data leaves inputType null, and the listener receives null.
                        InputType inputType = null;
                        if (inputTypeStr != null) {
                            // Only the exact string "input" maps to Default; "password" or any
                            // other value maps to Password.
                            if (inputTypeStr.equals(INPUTTYPE_DEFAULT)) {
                                inputType = InputType.Default;
                            } else {
                                inputType = InputType.Password;
                            }
                        }
                        OnRemoteControlListener.onKeyboardShow(inputType);
                        break;
                    case KEYBOARD_UPDATE_EVENT:
                        String data = (String) message.getData();
                        if (isDebug()) {
                            Log.d(TAG, "on message " + KEYBOARD_UPDATE_EVENT + data);
                        }
                        // Decodes the Base64 text with the default charset, matching the encoding
                        // in sendInputString; null data throws here.
                        data = new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
                        OnRemoteControlListener.onKeyboardSync(data);
                        break;
                    case KEYBOARD_TOUCHENABLE_EVENT:
                        if (isDebug()) {
                            Log.d(TAG, "on message " + KEYBOARD_TOUCHENABLE_EVENT);
                        }
                        OnRemoteControlListener.onTouchEnabled(true);
                        break;
                    case KEYBOARD_TOUCHDISABLE_EVENT:
                        if (isDebug()) {
                            Log.d(TAG, "on message ms." + KEYBOARD_TOUCHDISABLE_EVENT);
                        }
                        OnRemoteControlListener.onTouchEnabled(false);
                        break;
                    default:
                        break;
                }
            } else {
                // Reached for the two error events, and for any event when no remote-control
                // listener is set; in that case keyboard and touch events match neither check and
                // are dropped.
                if (message.getEvent().equals(REMOTECONTROL_ACCESS_DENIED)) {

                    if (isDebug()) {
                        Log.d(TAG, "on message " + REMOTECONTROL_ACCESS_DENIED);
                    }
                    if (connectCallback != null) {
                        connectCallback.onError(Error.create(REMOTECONTROL_ACCESS_DENIED_ERROR));
                    }
                } else if (message.getEvent().equals(REMOTECONTROL_TIMEOUT_EVENT)) {
                    if (isDebug()) {
                        Log.d(TAG, "on message " + REMOTECONTROL_TIMEOUT_EVENT);
                    }
                    if (connectCallback != null) {
                        connectCallback.onError(Error.create(REMOTECONTROL_TIMEOUT_ERROR));
                    }
                }
            }
        }
    }
}

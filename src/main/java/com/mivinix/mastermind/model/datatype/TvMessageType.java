/*
 * Lists the message kinds with their wire names and whether the client sends each one;
 * doesClientReceive is the negation of that flag, so each kind is either sent or received, never
 * both.
 */
package com.mivinix.mastermind.model.datatype;

public enum TvMessageType {

    CONNECT("connect", true),
    DISCONNECT("disconnect", true),
    NOTIFICATION("notification", true),
    CLEAR_NOTIFICATION("clear_notification", true),
    CLEAR_ALL_NOTIFICATIONS("clear_all_notifications", true),
    RESULT("result", false);

    private final String name;
    private final boolean send;

    TvMessageType(String name, boolean send) {
        this.name = name;
        this.send = send;
    }

    public String getName() {
        return name;
    }

    public boolean doesClientSend() {
        return send;
    }

    public boolean doesClientReceive() {
        return !send;
    }

    /**
     * Case-insensitive linear search: "CONNECT" finds CONNECT, while an unknown or null name
     * returns null.
     */
    public static TvMessageType getByName(String name) {
        for (TvMessageType msgType : values()) {
            if (msgType.name.equalsIgnoreCase(name)) {
                return msgType;
            }
        }
        return null;
    }

    /**
     * Names come out in declaration order, so index 0 is "connect".
     */
    public static String[] getNames() {
        String[] names = new String[values().length];
        int i = 0;
        for (TvMessageType msgType : values()) {
            names[i++] = msgType.getName();
        }
        return names;
    }

}

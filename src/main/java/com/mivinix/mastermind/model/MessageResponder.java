package com.mivinix.mastermind.model;

import com.velvino.common.model.api.IncomingMessage;

public interface MessageResponder {
    /**
     * Receives one incoming message; implementers decide how to respond.
     */
    void onIncomingMessage(IncomingMessage incomingMessage);
}

/*
 * The two priority levels message data can carry, which OutgoingMessage.getPriority reads back
 * from its data.
 */
package com.velvino.common.model.api;

public enum MessagePriority {
    LOW, NORMAL
}

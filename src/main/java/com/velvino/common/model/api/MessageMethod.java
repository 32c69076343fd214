/*
 * The verbs a message can ask of its service; command data pairs one of these with a type, a
 * category and a service.
 */
package com.velvino.common.model.api;

public enum MessageMethod {
    GET, GET_LAST, START, STOP, ACCEPT, ENABLE, DISABLE, SEND, SHOW, ADD, REPLACE, UPDATE, CLEAR,
    SELECT, REGISTER, REQUEST, REMOVE
}

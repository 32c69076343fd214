/*
 * The kinds of client: a phone or an assistant.
 */
package com.velvino.common.model.api.client;

public enum ClientType {
    PHONE, ASSISTANT
}

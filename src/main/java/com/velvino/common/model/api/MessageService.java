/*
 * Supplies the service value that each command data class passes to the MessageData constructor,
 * together with a type, a category and a method.
 */
package com.velvino.common.model.api;

/**
 * What a message acts on, within its category.
 */
public enum MessageService {
    APPS, CALENDAR, CALL, CAMPAIGN, CARDS, CAST, CLIENT, CONTACTS, CONTENT, DEVICE, LOCATION,
    MEMBERSHIP, NAVIGATION, NOTIFICATIONS, SMS, USER
}

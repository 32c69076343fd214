/*
 * Tests whether a message belongs to a responder, using a set of message types and a set of
 * categories. A message matches when its type is in the type set and, if it has a category and the
 * filter lists categories, that category is in the category set too.
 */
package com.mivinix.mastermind.model;

import com.velvino.common.model.api.Message;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageType;

import java.util.HashSet;

public class ResponderFilter {
    private HashSet<MessageType> messageTypes = new HashSet<>();
    private HashSet<MessageCategory> messageCategories = new HashSet<>();

    public static ResponderFilter createFilter(MessageType messageType, MessageCategory category) {
        ResponderFilter filter = new ResponderFilter();
        filter.addType(messageType);
        filter.addCategory(category);
        return filter;
    }

    public void addType(MessageType messageType) {
        this.messageTypes.add(messageType);
    }

    public void addCategory(MessageCategory category) {
        this.messageCategories.add(category);
    }

    public boolean matches(Message message) {
        MessageType messageType = message.getType();
        MessageCategory messageCategory = message.hasCategory() ? message.getCategory() : null;

        boolean matchesType = messageTypes.contains(messageType);
        // A message without a category, or a filter with no categories, passes this test; for
        // example a filter holding type T and no categories matches every message of type T.
        boolean matchesCategory = messageCategory != null && messageCategories.size() > 0 ? messageCategories.contains(messageCategory) : true;

        return matchesType && matchesCategory;
    }
}

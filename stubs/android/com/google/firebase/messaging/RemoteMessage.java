/*
 * Stand-in for Firebase Cloud Messaging's received message: its sender ("/topics/<topic>" for a
 * topic's message), its id and its data, as the push host hands them over.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final String messageId;
    private final Map<String, String> data;

    public RemoteMessage(String from, String messageId, Map<String, String> data) {
        this.from = from;
        this.messageId = messageId;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        // May be null here; Firebase's getData never returns null.
        return data;
    }
}

/*
 * Stand-in for RongCloud ContactCard's ContactMessage: a message carrying a user's card (id, name).
 */
package io.rong.contactcard.message;

import io.rong.imlib.model.MessageContent;

public class ContactMessage extends MessageContent {

    private final String id;
    private final String name;

    private ContactMessage(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static ContactMessage obtain(String id, String name) {
        return new ContactMessage(id, name);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSummary() {
        return "[名片] " + (name != null ? name : id);
    }
}

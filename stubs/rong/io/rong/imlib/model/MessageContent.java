/*
 * Stand-in for RongCloud IMLib's MessageContent: the base of every message body.
 */
package io.rong.imlib.model;

public abstract class MessageContent {

    /** Stand-in only: the text the kit's message and conversation lists show for this content. */
    public String getSummary() {
        return "";
    }
}

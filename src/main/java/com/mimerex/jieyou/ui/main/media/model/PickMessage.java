/*
 * Bundles a result code, message text and count as public mutable fields.
 */
package com.mimerex.jieyou.ui.main.media.model;

public class PickMessage {
    public int result;
    public String message;
    public int count;
}

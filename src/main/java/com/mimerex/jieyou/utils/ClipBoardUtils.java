/*
 * Copies a string to the system clipboard as plain text labelled "text", with null written as an
 * empty string; nothing happens when the clipboard service is unavailable.
 */
package com.mimerex.jieyou.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板工具
 */
public class ClipBoardUtils {

    /**
     * Puts the text on the system clipboard as plain text.
     */
    public static void clipToRoard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }
}

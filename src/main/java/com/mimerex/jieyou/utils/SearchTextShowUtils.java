package com.mimerex.jieyou.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Locale;

/**
 * 搜索结果关键字高亮
 */
public class SearchTextShowUtils {

    /**
     * Shows text in the view with every occurrence of key (ignoring case) in the given colour. A
     * null text shows as empty; an empty key shows the text unmarked.
     */
    public static void showTheText(TextView textView, String text, String key, int color) {
        if (text == null) {
            text = "";
        }
        if (TextUtils.isEmpty(key)) {
            textView.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // Both strings are lowered with Locale.ROOT, so matching behaves the same in every device
        // locale. The spans put lowerText's indices on text, so the two must have the same length.
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = key.toLowerCase(Locale.ROOT);
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            int end = start + lowerKey.length();
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search continues from the end of the last match, so matches never overlap: key
            // "aa" in "aaa" marks only the first two characters.
            start = lowerText.indexOf(lowerKey, end);
        }
        textView.setText(spannable);
    }
}

/*
 * A seek bar whose maximum defaults to MAX_VOLUME; a max given in the layout XML is kept.
 */
package com.mimerex.jieyou.weiget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 编辑视频时的音量条
 * 音量按 progress / 200f 使用，所以布局中没有指定 android:max 时最大值为 200。
 */
public class EditSeekBar extends AppCompatSeekBar {

    public static final int MAX_VOLUME = 200;
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public EditSeekBar(Context context) {
        super(context);
        setMax(MAX_VOLUME);
    }

    public EditSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Checks for the raw XML attribute, so an explicit max is kept even when it equals the
        // platform default.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "max") == null) {
            setMax(MAX_VOLUME);
        }
    }

    public EditSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "max") == null) {
            setMax(MAX_VOLUME);
        }
    }
}

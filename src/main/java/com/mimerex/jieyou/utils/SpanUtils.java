/*
 * Builds styled text in one SpannableStringBuilder. Each append or appendImage records the range
 * it added as the current segment, and the setters attach a span over that range. A setter must
 * therefore follow the append it styles; one called before any append meets the empty range 0..0
 * and does nothing. create returns the live builder, so later appends on the same SpanUtils still
 * change it.
 */
package com.mimerex.jieyou.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

/**
 * 富文本构建：append 一段文字后，紧跟的 setXxx 作用于这一段，最后 create 得到结果。
 * <pre>
 * new SpanUtils().append("深圳").setFontSize(px).setForegroundColor(color)
 *         .append("（广东）").create();
 * </pre>
 */
public class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Range of the segment the setters apply to: the one appended last.
     */
    private int segmentStart;
    private int segmentEnd;

    public SpanUtils() {
    }

    /**
     * 追加一段文字，之后的设置作用于这段文字
     */
    public SpanUtils append(CharSequence text) {
        // Start is taken before appending, so for "深圳" then "（广东）" the second segment is 2..6 and
        // spans already on 0..2 stay there.
        segmentStart = builder.length();
        // Null text adds nothing, leaving an empty segment that setters skip.
        builder.append(text == null ? "" : text);
        segmentEnd = builder.length();
        return this;
    }

    /**
     * 字体大小，单位 px
     */
    public SpanUtils setFontSize(int size) {
        // false means the size is in pixels, not dip.
        setSpan(new AbsoluteSizeSpan(size, false));
        return this;
    }

    /**
     * 文字颜色
     */
    public SpanUtils setForegroundColor(int color) {
        setSpan(new ForegroundColorSpan(color));
        return this;
    }

    /**
     * 点击事件；TextView 需设置 LinkMovementMethod 才能响应
     */
    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        setSpan(clickSpan);
        return this;
    }

    /**
     * 追加一张图片（按图片本身的像素大小显示，与文字垂直居中）；之后的设置作用于这张图片
     */
    public SpanUtils appendImage(Bitmap bitmap) {
        segmentStart = builder.length();
        if (bitmap != null) {
            // The image replaces one placeholder space, because a span must cover at least one
            // character.
            builder.append(" ");
            BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // ALIGN_CENTER exists only from Android 10; older versions fall back to baseline.
            int align = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? DynamicDrawableSpan.ALIGN_CENTER : DynamicDrawableSpan.ALIGN_BASELINE;
            builder.setSpan(new ImageSpan(drawable, align), segmentStart, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // With a null bitmap nothing is appended, so start equals end and the following setters do
        // nothing.
        segmentEnd = builder.length();
        return this;
    }

    public SpannableStringBuilder create() {
        return builder;
    }

    private void setSpan(Object span) {
        // An empty segment cannot carry an exclusive span, and would show nothing anyway.
        if (segmentEnd > segmentStart) {
            // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking this segment's style.
            builder.setSpan(span, segmentStart, segmentEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}

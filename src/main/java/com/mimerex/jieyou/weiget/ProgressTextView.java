/*
 * Draws a rounded bar: a white fill covering progress/200 of the padded width over a translucent
 * track, with a caption right-aligned at the end of the fill. setProgress clamps the value, stores
 * the text and requests a redraw. onDraw recomputes every size from the current bounds, so the bar
 * follows any resize.
 */
package com.mimerex.jieyou.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带文字的横向进度条（音量），进度范围 0~200，文字显示在已填充部分的末端
 */
public class ProgressTextView extends View {

    private static final int MAX = 200;

    private int progress;
    private String text = "";
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(Color.argb(77, 255, 255, 255));
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setProgress(int progress, String text) {
        // Out-of-range values are clamped, so 250 becomes 200 and -5 becomes 0. A null caption
        // becomes empty, which lets onDraw skip the text.
        this.progress = Math.max(0, Math.min(MAX, progress));
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // For a 300 px track at progress 100 the fill is 300 * 100 / 200 = 150 px. Progress 0
        // gives 0 and no fill is drawn.
        float filled = width * progress / MAX;
        if (filled > 0) {
            // The fill is never narrower than the bar height, so a tiny value still shows as a
            // full round cap instead of a squashed shape.
            rect.set(left, top, left + Math.max(filled, height), top + height);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
        if (text.length() > 0) {
            textPaint.setTextSize(height * 0.8f);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs vertically in the bar.
            float baseline = top + height / 2f - (fm.ascent + fm.descent) / 2f;
            float textWidth = textPaint.measureText(text);
            // 文字放在填充部分末端，填充太短时放在最左边
            float x = Math.max(left + textWidth + radius / 2f, left + filled - radius / 2f);
            canvas.drawText(text, x, baseline, textPaint);
        }
    }
}

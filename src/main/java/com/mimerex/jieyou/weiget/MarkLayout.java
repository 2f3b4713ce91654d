/*
 * A frame layout that paints a crop overlay on top of its children. In square mode it dims
 * everything outside a centred square and outlines the square in white. The square is worked out
 * again on every draw from the current size, so it follows layout changes without any stored
 * state.
 */
package com.mimerex.jieyou.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 裁剪时的遮罩层：裁剪区域外盖一层半透明黑色，区域边缘画白框
 * mode 0 不显示遮罩；mode 1 裁剪区域为宽度等于本控件宽度的正方形，上下居中。
 * 不处理触摸，触摸交给下面的裁剪控件。
 */
public class MarkLayout extends FrameLayout {

    public static final int MODE_NONE = 0;
    public static final int MODE_SQUARE = 1;

    private int mode = MODE_NONE;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frameRect = new RectF();

    public MarkLayout(Context context) {
        this(context, null);
    }

    public MarkLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // Alpha 153 out of 255 gives black at 60% opacity.
        maskPaint.setColor(Color.argb(153, 0, 0, 0));
        maskPaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // One density-independent pixel wide, e.g. 3px on a density-3 screen.
        framePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Any value other than MODE_SQUARE draws no overlay.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the mask above them.
        super.dispatchDraw(canvas);
        if (mode != MODE_SQUARE) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080x1920 layout gives a 1080 square at top 420, so the top and bottom strips
        // are 420px high and the side strips have zero width.
        float side = Math.min(width, height);
        float left = (width - side) / 2f;
        float top = (height - side) / 2f;
        frameRect.set(left, top, left + side, top + side);
        // 框外四块
        canvas.drawRect(0, 0, width, frameRect.top, maskPaint);
        canvas.drawRect(0, frameRect.bottom, width, height, maskPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, maskPaint);
        // A stroke is centred on its path, so insetting by half its width keeps the whole line
        // inside the square.
        float half = framePaint.getStrokeWidth() / 2f;
        canvas.drawRect(frameRect.left + half, frameRect.top + half, frameRect.right - half, frameRect.bottom - half, framePaint);
    }
}

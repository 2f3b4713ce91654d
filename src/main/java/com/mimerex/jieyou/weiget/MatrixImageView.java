/*
 * An image view with pinch zoom and, once zoomed, one-finger panning. The image is drawn with
 * baseMatrix, which fits the drawable centred in the view, followed by the user's scale and
 * translation. updateMatrix clamps the translation after every change and applies the result
 * through setImageMatrix. Setting a new drawable or changing the size resets everything to the
 * fitted view. While the image is zoomed or more than one finger is down, the view asks its parent
 * not to intercept touches.
 */
package com.mimerex.jieyou.weiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可双指缩放、放大后单指拖动的图片
 * 图片先居中完整显示，缩放范围 1~4 倍，拖动时图片边缘不离开控件边缘（图片小于控件时居中）。
 */
public class MatrixImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();//居中完整显示
    /**
     * Rebuilt from baseMatrix on every update, so scale and translation never build up inside the
     * matrix itself.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private float scale = 1f;//在居中显示基础上的缩放
    /**
     * In view pixels, applied after the scale.
     */
    private float transX;
    private float transY;
    private float lastX;
    private float lastY;
    /**
     * Set when a second finger lands and cleared only on the next ACTION_DOWN; while set, events
     * are consumed without reaching the ImageView's click and long-press handling.
     */
    private boolean dragging;
    private Bitmap bitmap;
    private ScaleGestureDetector scaleGestureDetector;

    public MatrixImageView(Context context) {
        this(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatrixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 3 a detector factor of 1.5 asks for 4.5, which is capped to 4,
                // so the factor actually applied is 4/3.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                // 以双指中心为缩放中心
                transX = detector.getFocusX() - (detector.getFocusX() - transX) * factor;
                transY = detector.getFocusY() - (detector.getFocusY() - transY) * factor;
                scale = newScale;
                updateMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only bitmaps set through this method are remembered; a drawable set another way leaves
        // getBitmap unchanged.
        this.bitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * 当前显示的图片
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (baseMatrix != null) {// 父类构造中（xml 的 src）调用时字段还未初始化
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        scale = 1f;
        transX = 0;
        transY = 0;
        Drawable drawable = getDrawable();
        int viewW = getWidth();
        int viewH = getHeight();
        baseMatrix.reset();
        // Without a drawable, a laid-out view or an intrinsic size, the base matrix stays the
        // identity.
        if (drawable != null && viewW > 0 && viewH > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.CENTER);
        }
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // 限制位置：放大后不露出空白
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            baseMatrix.mapRect(rect);
            float w = rect.width() * scale;
            float h = rect.height() * scale;
            // Edges of the scaled image in view pixels; baseMatrix already offsets the fitted
            // image, so its left edge is scaled too.
            float left = rect.left * scale + transX;
            float top = rect.top * scale + transY;
            // Example: a fitted image 1080 wide in a 1080 view is 2160 wide at scale 2; a left
            // edge at 100 is pulled back to 0, and one at -1200 to -1080.
            transX += limit(left, w, getWidth()) - left;
            transY += limit(top, h, getHeight()) - top;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(transX, transY);
        setImageMatrix(drawMatrix);
    }

    private static float limit(float start, float size, float viewSize) {
        if (size <= viewSize) {
            // A side no larger than the view is centred, whatever the drag.
            return (viewSize - size) / 2f;
        }
        return Math.max(viewSize - size, Math.min(0, start));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives every event first, so isInProgress is up to date for the move check below.
        scaleGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int keepIndex = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keepIndex);
                lastY = event.getY(keepIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed and with one finger; lastX/lastY are still updated below,
                // so the first move after a pinch does not jump.
                if (scale > 1f && !scaleGestureDetector.isInProgress() && event.getPointerCount() == 1) {
                    transX += event.getX() - lastX;
                    transY += event.getY() - lastY;
                    updateMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // 放大后自己处理拖动，不让 ViewPager 翻页
        if (getParent() != null) {
            // Recomputed on every event, so the parent gets the touch back once the image is at
            // scale 1 again with one finger down.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        if (dragging) {
            // 双指操作时取消长按
            cancelLongPress();
            return true;
        }
        // Single-finger touches at any zoom reach the ImageView's normal click handling; its
        // return value is ignored and this view always keeps the gesture.
        super.onTouchEvent(event);
        return true;
    }
}

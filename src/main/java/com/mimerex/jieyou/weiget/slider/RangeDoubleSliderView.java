/*
 * Range picker laid over a strip of frames. leftValue and rightValue lie in [0, totalCurrent] and
 * map linearly onto the track between the two thumb widths. setBuilder sets the values, and touch
 * drags move one value through clampLeft or clampRight and notify listeners. After each change,
 * positionLimitViews resizes the two mask children to cover what lies outside the selection.
 * dispatchDraw paints the frame, thumbs and optional progress line above the children.
 * startCurrentAnimation moves the line.
 */
package com.mimerex.jieyou.weiget.slider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频裁剪用的双滑块区间选择
 * 数值单位为毫秒：整个控件宽度代表 totalCurrent，左滑块为区间开始，右滑块为区间结束。
 * 两个滑块限制在 [0, totalCurrent] 内，区间长度不小于 minCurrent；
 * lockLength 为 true 时区间长度也不大于 maxCurrent。
 * 只有按在滑块上的触摸才由本控件处理，其它触摸交给下面的控件（视频帧列表）。
 * setLimitView 传入的两个 View 作为区间外的遮罩，分别覆盖左滑块左边和右滑块右边。
 */
public class RangeDoubleSliderView extends FrameLayout {

    /**
     * These are also the values of touchState while a thumb is held; 0 means none is held.
     */
    public static final int STATE_LEFT = 1;//按住左滑块
    public static final int STATE_RIGHT = 2;//按住右滑块

    /**
     * Thumb width used when no drawable with an intrinsic width is set.
     */
    private static final float THUMB_WIDTH_DP = 12f;
    /**
     * Hit slop added on both sides of each thumb, so a touch up to 12 dp outside a thumb still
     * grabs it.
     */
    private static final float TOUCH_EXTRA_DP = 12f;

    /**
     * Never null: a null argument to setBuilder becomes an empty Builder, whose zero total maps
     * every value to the left track edge.
     */
    private Builder builder = new Builder();
    private int leftValue;
    private int rightValue;
    /**
     * Same units as the range values; drawn only while showProgressLine is true.
     */
    private float progressValue;//进度线位置
    private boolean showProgressLine;
    private ValueAnimator progressAnimator;

    private int touchState;
    /**
     * Keeps the thumb edge at a fixed distance from the finger, so grabbing a thumb off-centre
     * does not make it jump.
     */
    private float touchOffset;//手指与滑块边缘的距离

    private View leftLimitView;
    private View rightLimitView;
    private final List<OnSliderChangerListener> listeners = new ArrayList<>();

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeDoubleSliderView(Context context) {
        this(context, null);
    }

    public RangeDoubleSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeDoubleSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置数值和滑块图标，设置后按 startCurrent / durationCurrent 摆放滑块
     */
    public void setBuilder(Builder builder) {
        // Only the total bounds are applied here. Start 9000 with duration 3000 and total 10000
        // gives left 9000 and right 10000. The min and max length rules take effect once a thumb
        // is dragged.
        this.builder = builder == null ? new Builder() : builder;
        int total = Math.max(0, this.builder.totalCurrent);
        leftValue = clampInt(this.builder.startCurrent, 0, total);
        rightValue = clampInt(this.builder.startCurrent + this.builder.durationCurrent, leftValue, total);
        progressValue = leftValue;
        positionLimitViews();
        invalidate();
    }

    public void addOnSliderChangerListener(OnSliderChangerListener listener) {
        // Null and duplicates are ignored, so a listener added twice still gets one call per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 区间外的遮罩：left 覆盖左滑块左边，right 覆盖右滑块右边
     */
    public void setLimitView(TextView left, TextView right) {
        // Old masks are removed first so repeated calls do not stack masks.
        if (leftLimitView != null) {
            removeView(leftLimitView);
        }
        if (rightLimitView != null) {
            removeView(rightLimitView);
        }
        leftLimitView = left;
        rightLimitView = right;
        addLimitView(left);
        addLimitView(right);
        positionLimitViews();
    }

    private void addLimitView(View view) {
        if (view == null) {
            return;
        }
        // A view can have only one parent, so a mask attached elsewhere is detached before being
        // added.
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        // A mask without a background gets a 60% black tint; a background set by the caller is
        // kept.
        if (view.getBackground() == null) {
            view.setBackgroundColor(Color.argb(153, 0, 0, 0));
        }
        // Added with zero width; positionLimitViews gives the mask its real size once the view has
        // a height.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    /**
     * 是否显示播放进度线
     */
    public void setShowProgressLine(boolean show) {
        if (showProgressLine != show) {
            showProgressLine = show;
            // Hiding the line also stops a running animation so it no longer forces redraws.
            if (!show && progressAnimator != null) {
                progressAnimator.cancel();
            }
            invalidate();
        }
    }

    /**
     * 把进度线移到 current（毫秒）：显示进度线时在两次位置之间匀速移动，否则直接移动
     */
    public void startCurrentAnimation(long current) {
        float target = Math.max(0, Math.min(builder.totalCurrent, current));
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // A backward move (such as a seek), a hidden line or an unlaid view jumps straight to the
        // target; only forward moves animate.
        if (!showProgressLine || target <= progressValue || getWidth() == 0) {
            progressValue = target;
            invalidate();
            return;
        }
        // Duration equals the distance in value units, taken as milliseconds and capped at one
        // second. Moving from 2000 to 2500 takes 500 ms; moving from 2000 to 5000 takes 1000 ms.
        long duration = Math.min(1000L, (long) (target - progressValue));
        progressAnimator = ValueAnimator.ofFloat(progressValue, target);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops update callbacks from invalidating a view that has left the window.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout places the masks by their zero-width layout params, so they are resized
        // afterwards to match the thumbs.
        positionLimitViews();
    }

    private void positionLimitViews() {
        int height = getHeight();
        // Before the first layout there is no height to size the masks; onLayout calls this again
        // later.
        if (height == 0) {
            return;
        }
        if (leftLimitView != null) {
            // The left mask spans from the view's left edge to the left thumb's outer edge, and
            // the right mask from the right thumb's outer edge to the view's right edge, so the
            // thumbs stay uncovered.
            int x = Math.round(leftThumbLeft());
            leftLimitView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, x), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            leftLimitView.layout(0, 0, Math.max(0, x), height);
        }
        if (rightLimitView != null) {
            int x = Math.round(rightThumbRight());
            int width = Math.max(0, getWidth() - x);
            rightLimitView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            rightLimitView.layout(getWidth() - width, 0, getWidth(), height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the frame, thumbs and line above the masks.
        super.dispatchDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float height = getHeight();
        // leftEdge and rightEdge are the inner thumb edges. Each thumb extends outward from its
        // edge, and the 2 dp frame bars span the space between them.
        float leftEdge = valueToX(leftValue);
        float rightEdge = valueToX(rightValue);
        float border = 2 * density;
        // 区间上下边框
        canvas.drawRect(leftEdge, 0, rightEdge, border, framePaint);
        canvas.drawRect(leftEdge, height - border, rightEdge, height, framePaint);
        // 滑块
        drawThumb(canvas, thumbDrawable(touchState == STATE_LEFT, builder.leftNormalDrawableThumb, builder.leftTouchDrawableThumb),
                leftThumbLeft(), leftEdge, height);
        drawThumb(canvas, thumbDrawable(touchState == STATE_RIGHT, builder.rightNormalDrawableThumb, builder.rightTouchDrawableThumb),
                rightEdge, rightThumbRight(), height);
        // 进度线
        if (showProgressLine) {
            // The line is clamped into the selection only when drawn; progressValue itself may be
            // anywhere in [0, totalCurrent].
            float x = valueToX(Math.max(leftValue, Math.min(rightValue, progressValue)));
            float half = density;
            canvas.drawRect(x - half, 0, x + half, height, progressPaint);
        }
    }

    private static Drawable thumbDrawable(boolean touching, Drawable normal, Drawable touch) {
        // The pressed drawable is used only while its thumb is held and one was set; otherwise the
        // normal one, which may be null.
        return touching && touch != null ? touch : normal;
    }

    private void drawThumb(Canvas canvas, Drawable drawable, float left, float right, float height) {
        if (drawable != null) {
            drawable.setBounds(Math.round(left), 0, Math.round(right), Math.round(height));
            drawable.draw(canvas);
        } else {
            // Without a drawable the thumb is a plain white rectangle.
            canvas.drawRect(left, 0, right, height, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                touchState = hitThumb(x);
                // Returning false for a down event outside both thumbs means none of that
                // gesture's later events come here, so they reach the views below.
                if (touchState == 0) {
                    return false;
                }
                touchOffset = x - (touchState == STATE_LEFT ? valueToX(leftValue) : valueToX(rightValue));
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture during a thumb drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (OnSliderChangerListener listener : listeners) {
                    listener.onStartTouch(touchState);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchState == 0) {
                    return false;
                }
                // The finger position minus touchOffset is turned back into a value, so the thumb
                // edge follows the finger.
                int value = xToValue(event.getX() - touchOffset);
                if (touchState == STATE_LEFT) {
                    int newLeft = clampLeft(value);
                    // Layout, redraw and callbacks happen only when the clamped value changes, so
                    // dragging against a limit sends nothing.
                    if (newLeft != leftValue) {
                        leftValue = newLeft;
                        positionLimitViews();
                        invalidate();
                        for (OnSliderChangerListener listener : listeners) {
                            listener.onLeftSliderChange(leftValue, rightValue, rightValue - leftValue);
                        }
                    }
                } else {
                    int newRight = clampRight(value);
                    if (newRight != rightValue) {
                        rightValue = newRight;
                        positionLimitViews();
                        invalidate();
                        for (OnSliderChangerListener listener : listeners) {
                            listener.onRightSliderChange(leftValue, rightValue, rightValue - leftValue);
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touchState == 0) {
                    return false;
                }
                // Saved before the reset so onStopTouch still learns which thumb was released.
                int state = touchState;
                touchState = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                for (OnSliderChangerListener listener : listeners) {
                    listener.onStopTouch(state);
                }
                return true;
            }
            default:
                // Other actions, such as an extra pointer, are consumed only while a thumb is
                // held.
                return touchState != 0;
        }
    }

    /**
     * 左滑块：不小于 0，与右滑块保持最短区间；锁定长度时不超过最长区间
     */
    private int clampLeft(int value) {
        // Example with rightValue 8000, minCurrent 1000, maxCurrent 5000 and lockLength: left
        // stays in [3000, 7000], so a drag to 9000 stops at 7000. If the lower bound exceeds the
        // upper, the lower wins.
        int max = rightValue - Math.max(0, builder.minCurrent);
        int min = 0;
        if (builder.lockLength && builder.maxCurrent > 0) {
            min = Math.max(min, rightValue - builder.maxCurrent);
        }
        return clampInt(value, min, Math.max(min, max));
    }

    /**
     * 右滑块：不大于总长，与左滑块保持最短区间；锁定长度时不超过最长区间
     */
    private int clampRight(int value) {
        // Mirror of clampLeft. With leftValue 2000 and the same settings, right stays in [3000,
        // 7000] and never passes totalCurrent. If the minimum exceeds the maximum, the maximum
        // wins.
        int min = leftValue + Math.max(0, builder.minCurrent);
        int max = builder.totalCurrent;
        if (builder.lockLength && builder.maxCurrent > 0) {
            max = Math.min(max, leftValue + builder.maxCurrent);
        }
        return clampInt(value, Math.min(min, max), max);
    }

    private int hitThumb(float x) {
        float extra = TOUCH_EXTRA_DP * density;
        // Each hit area is the drawn thumb rectangle widened by the slop on both sides.
        boolean onLeft = x >= leftThumbLeft() - extra && x <= valueToX(leftValue) + extra;
        boolean onRight = x >= valueToX(rightValue) - extra && x <= rightThumbRight() + extra;
        if (onLeft && onRight) {
            // 两个滑块靠在一起时取离手指近的
            float dLeft = Math.abs(x - (leftThumbLeft() + valueToX(leftValue)) / 2f);
            float dRight = Math.abs(x - (valueToX(rightValue) + rightThumbRight()) / 2f);
            // Equal distances pick the left thumb.
            return dLeft <= dRight ? STATE_LEFT : STATE_RIGHT;
        }
        if (onLeft) {
            return STATE_LEFT;
        }
        if (onRight) {
            return STATE_RIGHT;
        }
        return 0;
    }

    /**
     * Drawables are scaled to the view height, keeping their aspect ratio: 20 x 60 intrinsic at a
     * 120 px height gives a 40 px thumb. Without an intrinsic width the width falls back to 12 dp.
     */
    private float thumbWidth(Drawable drawable) {
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            if (drawable.getIntrinsicHeight() > 0 && getHeight() > 0) {
                return drawable.getIntrinsicWidth() * (float) getHeight() / drawable.getIntrinsicHeight();
            }
            return drawable.getIntrinsicWidth();
        }
        return THUMB_WIDTH_DP * density;
    }

    private float leftThumbWidth() {
        // Widths come only from the normal drawables, so a pressed drawable is drawn into the same
        // slot.
        return thumbWidth(builder.leftNormalDrawableThumb);
    }

    private float rightThumbWidth() {
        return thumbWidth(builder.rightNormalDrawableThumb);
    }

    private float leftThumbLeft() {
        return valueToX(leftValue) - leftThumbWidth();
    }

    private float rightThumbRight() {
        return valueToX(rightValue) + rightThumbWidth();
    }

    /**
     * 数值 -> 横坐标：两侧留出滑块的宽度
     */
    private float valueToX(float value) {
        // Example: 400 px wide, both thumbs 36 px, total 10000. The track is 328 px, and value
        // 5000 maps to 36 + 0.5 * 328 = 200.
        float track = getWidth() - leftThumbWidth() - rightThumbWidth();
        if (builder.totalCurrent <= 0 || track <= 0) {
            // With no total, or no room for a track, every value collapses onto the left track
            // edge.
            return leftThumbWidth();
        }
        return leftThumbWidth() + value / builder.totalCurrent * track;
    }

    private int xToValue(float x) {
        float track = getWidth() - leftThumbWidth() - rightThumbWidth();
        if (track <= 0) {
            return 0;
        }
        // Inverse of valueToX, rounded to the nearest unit; x = 200 in that example returns 5000.
        // The range check is left to clampLeft and clampRight.
        return Math.round((x - leftThumbWidth()) / track * builder.totalCurrent);
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * 滑块的数值与图标，单位毫秒
     */
    public static class Builder {
        /**
         * Lengths share the units of totalCurrent. maxCurrent counts only with lockLength and a
         * positive value, and a negative minCurrent is treated as 0.
         */
        private int maxCurrent;//最长区间
        private int minCurrent;//最短区间
        private int startCurrent;//区间开始
        private int durationCurrent;//区间长度
        private int totalCurrent;//整个控件代表的长度
        private boolean lockLength;
        private Drawable leftNormalDrawableThumb;
        private Drawable leftTouchDrawableThumb;
        private Drawable rightNormalDrawableThumb;
        private Drawable rightTouchDrawableThumb;

        public Builder setMaxCurrent(int maxCurrent) {
            this.maxCurrent = maxCurrent;
            return this;
        }

        public Builder setMinCurrent(int minCurrent) {
            this.minCurrent = minCurrent;
            return this;
        }

        public Builder setStartCurrent(int startCurrent) {
            this.startCurrent = startCurrent;
            return this;
        }

        public Builder setDurationCurrent(int durationCurrent) {
            this.durationCurrent = durationCurrent;
            return this;
        }

        public Builder setTotalCurrent(int totalCurrent) {
            this.totalCurrent = totalCurrent;
            return this;
        }

        /**
         * true 时区间长度不超过 maxCurrent
         */
        public Builder setLockLength(boolean lockLength) {
            this.lockLength = lockLength;
            return this;
        }

        public Builder setLeftNormalDrawableThumb(Drawable drawable) {
            this.leftNormalDrawableThumb = drawable;
            return this;
        }

        public Builder setLeftTouchDrawableThumb(Drawable drawable) {
            this.leftTouchDrawableThumb = drawable;
            return this;
        }

        public Builder setRightNormalDrawableThumb(Drawable drawable) {
            this.rightNormalDrawableThumb = drawable;
            return this;
        }

        public Builder setRightTouchDrawableThumb(Drawable drawable) {
            this.rightTouchDrawableThumb = drawable;
            return this;
        }
    }

    /**
     * Callbacks run inside onTouchEvent in the order listeners were added. The change callbacks
     * fire only when a value actually moves.
     */
    public interface OnSliderChangerListener {
        /**
         * 拖动左滑块
         *
         * @param leftValue  区间开始
         * @param rightValue 区间结束
         * @param length     区间长度
         */
        void onLeftSliderChange(int leftValue, int rightValue, int length);

        /**
         * 拖动右滑块，参数同 onLeftSliderChange
         */
        void onRightSliderChange(int leftValue, int rightValue, int length);

        /**
         * 按下滑块，state 为 STATE_LEFT 或 STATE_RIGHT
         */
        void onStartTouch(int state);

        /**
         * Called on up or cancel with the thumb that was held.
         */
        void onStopTouch(int state);
    }
}

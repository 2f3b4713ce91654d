/*
 * Shows a bitmap behind a crop frame; one finger pans it and two fingers pinch-zoom it. The view
 * keeps its state as a zoom and a centre offset in original-image pixels, so the state does not
 * depend on how large the bitmap was decoded. Every change goes through clamp, which bounds zoom
 * to 1..MAX_ZOOM, limits the offset so no gap opens inside the frame, and writes the values back
 * into the shared AdjustParam. displayScale converts original pixels to view pixels, and
 * buildMatrix combines decode size, scale, rotation and offset. The same matrix is used by onDraw
 * and getCropImage, so the crop matches the screen.
 */
package com.mimerex.jieyou.weiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.mimerex.jieyou.model.databean.AdjustParam;

/**
 * 裁剪/查看图片的控件：单指拖动、双指缩放
 * 裁剪框由 setCropViewWidthAndHeight 决定（按比例居中于控件），getCropImage 输出裁剪框内的图片。
 * 调整结果保存在 AdjustParam 中（相对原始图片）：
 * zoomScale 为在初始缩放上的放大倍数，rotateScale 为旋转角度，
 * centerOffset 为图片中心相对裁剪框中心的偏移，单位是原始图片的像素。
 */
public class CropPhotoView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Stays empty until setCropViewWidthAndHeight, setBitmap or onSizeChanged sets it; while it is
     * empty the view neither draws the bitmap itself nor handles touch.
     */
    private final RectF cropRect = new RectF();//裁剪框，控件坐标
    /**
     * A value of 0 or less makes getCropImage use the frame's size in view pixels instead.
     */
    private float outWidth;//输出图片宽
    private float outHeight;//输出图片高

    private Bitmap bitmap;
    private boolean fitCenter;//true:图片完整显示在框内；false:图片铺满裁剪框
    private int rotation;
    private float mediaWidth;//原始图片宽
    private float mediaHeight;//原始图片高
    private AdjustParam adjustParam = new AdjustParam();

    /**
     * Multiplies the base scale from displayScale; clamp keeps it between 1 and MAX_ZOOM.
     */
    private float zoom = 1f;
    /**
     * Positive values move the image right of, or below, the frame centre; buildMatrix multiplies
     * them by displayScale to get view pixels.
     */
    private float offsetX;//原始图片像素
    private float offsetY;

    private float lastX;
    private float lastY;
    /**
     * Taken when the second finger lands; the pinch zoom is the start zoom times the ratio of
     * current to starting finger distance, not a running product.
     */
    private float startDistance;
    private float startZoom;
    private boolean pinching;

    public CropPhotoView(Context context) {
        super(context);
    }

    public CropPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置控件大小、裁剪框比例（宽/高）和输出图片大小
     */
    public void setCropViewWidthAndHeight(int viewWidth, int viewHeight, float ratio, float outWidth, float outHeight) {
        float frameWidth;
        float frameHeight;
        if (ratio <= 0) {
            ratio = 1f;
        }
        // Example: a 1080x1920 view with ratio 1 gives a 1080x1080 frame at top 420; a 2000x1000
        // view with ratio 1 gives a 1000x1000 frame at left 500.
        if ((float) viewWidth / viewHeight > ratio) {
            frameHeight = viewHeight;
            frameWidth = viewHeight * ratio;
        } else {
            frameWidth = viewWidth;
            frameHeight = viewWidth / ratio;
        }
        float left = (viewWidth - frameWidth) / 2f;
        float top = (viewHeight - frameHeight) / 2f;
        cropRect.set(left, top, left + frameWidth, top + frameHeight);
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        // With no bitmap there is nothing to bound yet; setBitmap clamps once a bitmap arrives.
        if (bitmap != null) {
            clamp();
            invalidate();
        }
    }

    /**
     * 设置要显示/裁剪的图片
     *
     * @param fitCenter   true 图片完整显示在裁剪框内，false 图片铺满裁剪框
     * @param bitmap      解码后的图片（可能比原图小）
     * @param rotation    旋转角度
     * @param adjustParam 之前的调整参数，按它恢复位置和缩放
     * @param mediaWidth  原始图片宽
     * @param mediaHeight 原始图片高
     */
    public void setBitmap(boolean fitCenter, Bitmap bitmap, int rotation, AdjustParam adjustParam, float mediaWidth, float mediaHeight) {
        this.fitCenter = fitCenter;
        this.bitmap = bitmap;
        this.rotation = rotation;
        // A non-positive size falls back to the bitmap's own size, so offsets are then counted in
        // decoded pixels.
        this.mediaWidth = mediaWidth > 0 ? mediaWidth : (bitmap == null ? 0 : bitmap.getWidth());
        this.mediaHeight = mediaHeight > 0 ? mediaHeight : (bitmap == null ? 0 : bitmap.getHeight());
        if (adjustParam == null) {
            adjustParam = new AdjustParam();
        }
        this.adjustParam = adjustParam;
        // Null or unparsable saved strings fall back through parse to no zoom and no offset.
        zoom = parse(adjustParam.zoomScale, 1f);
        offsetX = parse(adjustParam.centerOffset.offsetX, 0f);
        offsetY = parse(adjustParam.centerOffset.offsetY, 0f);
        // The rotation passed here replaces any saved rotateScale.
        adjustParam.rotateScale = String.valueOf(rotation);
        // If the view has no size yet, onSizeChanged fills the frame later.
        if (cropRect.isEmpty()) {
            // 没有设置裁剪框时使用整个控件
            int w = getWidth() > 0 ? getWidth() : getMeasuredWidth();
            int h = getHeight() > 0 ? getHeight() : getMeasuredHeight();
            if (w > 0 && h > 0) {
                cropRect.set(0, 0, w, h);
            }
        }
        // Also writes the restored, bounded values back into the AdjustParam.
        clamp();
        invalidate();
    }

    /**
     * 当前的调整参数（随拖动、缩放更新）
     */
    public AdjustParam getAdjustParam() {
        // Returns the same object the view keeps updating, not a copy.
        return adjustParam;
    }

    /**
     * 裁剪框内的图片，大小为设置的输出大小
     */
    public Bitmap getCropImage() {
        Bitmap source = bitmap;
        if (source == null || source.isRecycled() || cropRect.isEmpty()) {
            return null;
        }
        int width = Math.round(outWidth > 0 ? outWidth : cropRect.width());
        int height = Math.round(outHeight > 0 ? outHeight : cropRect.height());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Together with the translate, this maps the frame's top-left corner to the output origin
        // and stretches the frame to the output size; e.g. a 1080x1080 frame at top 420 with a
        // 540x540 output is shifted up 420 and then scaled by 0.5.
        canvas.scale(width / cropRect.width(), height / cropRect.height());
        canvas.translate(-cropRect.left, -cropRect.top);
        // Uses the same matrix as onDraw, so the output shows exactly what the frame covers on
        // screen.
        canvas.drawBitmap(source, buildMatrix(), bitmapPaint);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fills only an empty frame; a frame set by setCropViewWidthAndHeight is kept through
        // later size changes.
        if (cropRect.isEmpty() && w > 0 && h > 0) {
            cropRect.set(0, 0, w, h);
            if (bitmap != null) {
                clamp();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Falls back to the normal ImageView drawing until a usable bitmap and a frame exist.
        if (bitmap == null || bitmap.isRecycled() || cropRect.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawBitmap(bitmap, buildMatrix(), bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                lastX = event.getX();
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture; this is released
                    // again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startDistance = distance(event);
                    startZoom = zoom;
                    // Two fingers on the same point give distance 0, which the zoom formula would
                    // divide by, so no pinch starts then.
                    pinching = startDistance > 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float d = distance(event);
                    if (d > 0) {
                        // Example: fingers 200px apart at start zoom 1.5 that spread to 300px give
                        // 1.5 * 300 / 200 = 2.25; clamp would cap anything above 5.
                        zoom = startZoom * d / startDistance;
                        changed();
                    }
                } else {
                    // Also runs when one finger is left after a pinch; ACTION_POINTER_UP has
                    // already moved lastX/lastY to that finger, so the image does not jump.
                    float x = event.getX();
                    float y = event.getY();
                    float scale = displayScale();
                    if (scale > 0) {
                        // Dividing by displayScale turns the finger's view-pixel movement into
                        // original pixels; at scale 0.5 a 10px drag moves the offset by 20.
                        offsetX += (x - lastX) / scale;
                        offsetY += (y - lastY) / scale;
                        changed();
                    }
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // 剩下的手指继续拖动
                int upIndex = event.getActionIndex();
                int keepIndex = upIndex == 0 ? 1 : 0;
                lastX = event.getX(keepIndex);
                lastY = event.getY(keepIndex);
                // getPointerCount still counts the finger being lifted, hence the minus one.
                if (event.getPointerCount() - 1 < 2) {
                    pinching = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void changed() {
        clamp();
        // Marks the parameters as changed by the user; setBitmap and setCropViewWidthAndHeight
        // clamp without setting this.
        adjustParam.isAdjusted = "1";
        invalidate();
    }

    /**
     * 限制缩放和偏移：缩放不小于初始大小；图片大于裁剪框时不留空白，小于时居中
     */
    private void clamp() {
        if (zoom < 1f) {
            zoom = 1f;
        } else if (zoom > MAX_ZOOM) {
            zoom = MAX_ZOOM;
        }
        float scale = displayScale();
        if (scale > 0) {
            // Example: a 2000x1000 image filling a 1080x1080 frame has scale 1.08 and shows 2160px
            // wide, so maxX = (2160 - 1080) / 2 / 1.08 = 500 original pixels, while maxY is 0.
            float maxX = Math.max(0f, (rotatedMediaWidth() * scale - cropRect.width()) / 2f) / scale;
            float maxY = Math.max(0f, (rotatedMediaHeight() * scale - cropRect.height()) / 2f) / scale;
            offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
            offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
        }
        adjustParam.zoomScale = String.valueOf(zoom);
        adjustParam.centerOffset.offsetX = String.valueOf(offsetX);
        adjustParam.centerOffset.offsetY = String.valueOf(offsetY);
    }

    /**
     * 原始图片一个像素在屏幕上的大小
     */
    private float displayScale() {
        float w = rotatedMediaWidth();
        float h = rotatedMediaHeight();
        if (w <= 0 || h <= 0 || cropRect.isEmpty()) {
            return 0;
        }
        float sx = cropRect.width() / w;
        float sy = cropRect.height() / h;
        // fitCenter takes the smaller ratio, so the whole image fits in the frame at zoom 1;
        // otherwise the larger ratio makes the image cover the frame.
        float base = fitCenter ? Math.min(sx, sy) : Math.max(sx, sy);
        return base * zoom;
    }

    private boolean isQuarterTurn() {
        // Rotations of 90 or 270 degrees, of either sign, swap width and height in all frame
        // calculations.
        return Math.abs(rotation) % 180 == 90;
    }

    private float rotatedMediaWidth() {
        return isQuarterTurn() ? mediaHeight : mediaWidth;
    }

    private float rotatedMediaHeight() {
        return isQuarterTurn() ? mediaWidth : mediaHeight;
    }

    private Matrix buildMatrix() {
        Matrix matrix = new Matrix();
        float scale = displayScale();
        // 解码图片像素 -> 原始图片像素
        float toMedia = bitmap.getWidth() > 0 ? mediaWidth / bitmap.getWidth() : 1f;
        // Steps in order: centre the bitmap on the origin, scale it, rotate it about its centre,
        // then move it to the frame centre plus the scaled offset.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(toMedia * scale, toMedia * scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(cropRect.centerX() + offsetX * scale, cropRect.centerY() + offsetY * scale);
        return matrix;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Catches null input as well as malformed text.
     */
    private static float parse(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}

/*
 * Static helpers that decode image files into bitmaps no wider than a limit, turned upright by
 * their EXIF orientation, and write bitmaps to files as PNG, WEBP or JPEG. readBitmapModel reads
 * only the bounds first, then gets the rotation from readRotation, picks a power-of-two sample
 * size, decodes, and applies one combined rotate-and-scale matrix. processSaveResizePhoto chains
 * that with writeBitmap and recycles its own bitmap. The other save methods go through formatOf
 * and writeBitmap, which creates missing parent directories and only prints I/O failures. No state
 * is kept between calls, and callers own the bitmaps they get back.
 */
package com.mimerex.jieyou.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.mimerex.jieyou.model.databean.BitmapModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 图片处理：读取、缩放、压缩保存
 */
public class BitmapUtils {
    /**
     * JPEG/WEBP quality of compressed photos.
     */
    private static final int COMPRESS_QUALITY = 85;

    /**
     * 回收 Bitmap（可传 null）
     */
    public static void bitmapRecycle(Bitmap bitmap) {
        // The isRecycled check makes a second call on an already freed bitmap harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 设备是否有摄像头
     */
    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY counts front, back and external cameras, so a device with only a
        // front camera also returns true.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * 读取图片，宽度不超过 maxWidth（按原图比例缩小），并按 EXIF 方向摆正。
     * bitmap is null when the file cannot be decoded. mediaWidth/mediaHeight are the upright size
     * of the image in the file ("0" when unknown); outWidth/outHeight the size of bitmap.
     */
    public static BitmapModel readBitmapModel(String path, int maxWidth) {
        BitmapModel model = new BitmapModel();
        // The sizes start as "0", so every early return below still leaves them readable as
        // numbers.
        model.mediaWidth = "0";
        model.mediaHeight = "0";
        if (TextUtils.isEmpty(path)) {
            return model;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated; a file that cannot be decoded leaves them non-positive, which the next check
        // turns into an empty model.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return model;
        }
        int degree = readRotation(path);
        // EXIF 90 or 270 means the stored pixels lie sideways, so width and height trade places: a
        // 4000x3000 file tagged 90 is 3000 wide upright.
        boolean swap = degree == 90 || degree == 270;
        int uprightWidth = swap ? bounds.outHeight : bounds.outWidth;
        int uprightHeight = swap ? bounds.outWidth : bounds.outHeight;
        model.mediaWidth = String.valueOf(uprightWidth);
        model.mediaHeight = String.valueOf(uprightHeight);

        // Decodes at the largest power-of-two reduction that still keeps the width at or above
        // maxWidth, then scales down exactly.
        int sampleSize = 1;
        if (maxWidth > 0) {
            // Example: uprightWidth 3000 and maxWidth 720 give 3000/2=1500 and 3000/4=750, both at
            // least 720, then 3000/8=375 stops the loop, so sampleSize is 4 and the decode is
            // about 750 wide. The decoded width never drops below maxWidth, so the exact scale
            // later only shrinks. maxWidth 0 or less means no limit.
            while (uprightWidth / (sampleSize * 2) >= maxWidth) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return model;
        }
        Matrix matrix = new Matrix();
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        // The matrix rotates before it scales, so the width after rotation is compared with
        // maxWidth; in the example 750 > 720 gives a scale of 0.96.
        int rotatedWidth = swap ? decoded.getHeight() : decoded.getWidth();
        if (maxWidth > 0 && rotatedWidth > maxWidth) {
            float scale = (float) maxWidth / rotatedWidth;
            matrix.postScale(scale, scale);
        }
        Bitmap result = decoded;
        // An identity matrix means no rotation and no scaling, so the decoded bitmap is kept
        // without a copy.
        if (!matrix.isIdentity()) {
            result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            // createBitmap can hand back the same instance, so the source is recycled only when a
            // new bitmap was made.
            if (result != decoded) {
                decoded.recycle();
            }
        }
        model.bitmap = result;
        // outWidth and outHeight come from the final bitmap, so they can differ from mediaWidth
        // and mediaHeight, which describe the file.
        model.outWidth = result.getWidth();
        model.outHeight = result.getHeight();
        return model;
    }

    /**
     * 压缩保存图片。suffix ("png", ".png", "jpg", "webp", ...) picks the format: PNG and WEBP keep
     * theirs, everything else is written as JPEG.
     */
    public static void processCompressPhoto(Bitmap bitmap, String outPath, String suffix) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // PNG is lossless and ignores the quality value; it affects only JPEG and WEBP.
        writeBitmap(bitmap, outPath, formatOf(suffix), COMPRESS_QUALITY);
    }

    /**
     * 生成缩略图：读取 srcPath，宽度缩小到不超过 size 后按 suffix 的格式保存到 outPath
     */
    public static void processSaveResizePhoto(String srcPath, String outPath, int size, String suffix) {
        // size serves as maxWidth, so the thumbnail is at most size px wide once upright; size 0
        // or less keeps the full width.
        BitmapModel model = readBitmapModel(srcPath, size);
        if (model.bitmap == null) {
            return;
        }
        writeBitmap(model.bitmap, outPath, formatOf(suffix), COMPRESS_QUALITY);
        // The bitmap is created here and not returned, so it is recycled once written.
        bitmapRecycle(model.bitmap);
    }

    /**
     * 以 JPEG 保存 Bitmap，quality 为 0-100
     */
    public static void wrightBitmapToFile(Bitmap bitmap, String path, double quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // quality is rounded and then clamped: 85.6 becomes 86, 120 becomes 100, -3 becomes 0.
        int q = (int) Math.max(0, Math.min(100, Math.round(quality)));
        writeBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, q);
    }

    /**
     * 将 Bitmap 缩放到指定宽高（px）
     */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // The x and y factors are independent, so the aspect ratio is not kept: 200x100 to 100x100
        // scales x by 0.5 and y by 1.0. The input bitmap is not recycled.
        matrix.postScale((float) (newWidth / width), (float) (newHeight / height));
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static Bitmap.CompressFormat formatOf(String suffix) {
        // Locale.ENGLISH keeps lowercasing the same whatever the device language. With the leading
        // dot dropped, ".PNG" and "png" both give PNG, while null, "" or any other text gives
        // JPEG.
        String s = suffix == null ? "" : suffix.toLowerCase(Locale.ENGLISH);
        if (s.startsWith(".")) {
            s = s.substring(1);
        }
        if (s.equals("png")) {
            return Bitmap.CompressFormat.PNG;
        }
        if (s.equals("webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    private static void writeBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A failed mkdirs is not checked here; the FileOutputStream below then throws, and that is
        // caught.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closing happens in finally, so the file handle is released even when
                    // compress or flush throws.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Mirrored orientations, a missing tag and an
     * unreadable file all give 0, so such images keep their stored layout.
     */
    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}

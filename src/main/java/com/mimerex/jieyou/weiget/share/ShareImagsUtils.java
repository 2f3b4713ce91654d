/*
 * Saves a bitmap as a JPEG in the shared image collection and reports the result with a toast. The
 * entry point ignores a null activity or a null or recycled bitmap. From Android 10 on it saves
 * directly; on older versions it first asks for the storage write permission and toasts a refusal.
 * The save runs insertImage on a worker thread through ExecutorUtil and posts the toast back to
 * the UI thread.
 */
package com.mimerex.jieyou.weiget.share;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.mimerex.jieyou.utils.PermissionsUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;

import java.io.OutputStream;

/**
 * 保存分享图片到相册
 */
public class ShareImagsUtils {

    /**
     * 申请存储权限（Android 10 起写入相册不需要）后把图片保存到相册
     */
    public static void permissionRequestWriteToSave(final Activity activity, final Bitmap bitmap) {
        if (activity == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToAlbum(activity, bitmap);
            return;
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsUtils.getInstance().chekPermissions(activity, permissions, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissions() {
                saveToAlbum(activity, bitmap);
            }

            @Override
            public void forbitPermissions() {
                ToastAlone.showToast(activity, "没有存储权限，无法保存图片");
            }
        });
    }

    private static void saveToAlbum(final Activity activity, final Bitmap bitmap) {
        // The resolver is fetched on the calling thread and captured for the worker. A bitmap
        // recycled before the worker runs makes compress throw, which ends in the failure toast.
        final ContentResolver resolver = activity.getContentResolver();
        ExecutorUtil.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                final boolean saved = insertImage(resolver, bitmap);
                ExecutorUtil.getInstance().runUI(new Runnable() {
                    @Override
                    public void run() {
                        ToastAlone.showToast(activity, saved ? "已保存至相册" : "保存失败");
                    }
                });
            }
        });
    }

    private static boolean insertImage(ContentResolver resolver, Bitmap bitmap) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps names distinct between saves. The date columns take
        // seconds, hence now / 1000.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_" + now + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        // RELATIVE_PATH and IS_PENDING exist only from Android 10. Pending hides the half-written
        // entry until it is cleared after writing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream outputStream = resolver.openOutputStream(uri);
            if (outputStream == null) {
                // Each failure after a successful insert deletes the row, so no empty entry is
                // left behind.
                resolver.delete(uri, null, null);
                return false;
            }
            boolean compressed;
            try {
                // JPEG at quality 100. The finally block closes the stream even if compress
                // throws, and the outer catch then removes the row.
                compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } finally {
                outputStream.close();
            }
            if (!compressed) {
                resolver.delete(uri, null, null);
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues done = new ContentValues();
                done.put(MediaStore.Images.Media.IS_PENDING, 0);
                // Clearing the pending flag publishes the finished image; until then it stays
                // hidden.
                resolver.update(uri, done, null, null);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return false;
        }
    }
}

package com.mimerex.jieyou.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.application.ConfigApplication;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 新用户默认头像上传
 */
public class UploadDefaultHeadUtils {
    private static final String TAG = "UploadDefaultHeadUtils";
    /**
     * Side of the uploaded default head in px.
     */
    private static final int HEAD_SIZE = 300;
    /**
     * True while an upload runs, so the calls from MainActivity and MineFragment do not overlap.
     */
    private static volatile boolean uploading;

    /**
     * Gives the logged-in user the default head (R.mipmap.icon_user_head) at their head key
     * ({userId}/{userId}.png) when no head is stored there yet; a user who already has one keeps
     * it. Afterwards SpUtil's needUploadHeadIcon flag is cleared. Runs on a worker thread; when
     * the check or the upload fails the flag stays set, so the next call tries again.
     */
    public static void updateUserHeadIcon(Context context) {
        // The flag is set here on the calling thread and cleared only in the worker's finally
        // block. A call made while an upload runs returns at once and is not queued, so the flag
        // in SpUtil stays set for a later call.
        if (uploading) {
            return;
        }
        uploading = true;
        // The worker keeps only the application context, so it does not hold the activity or
        // fragment that was passed in.
        final Context appContext = context.getApplicationContext();
        // The user id is read once. The cache file name and the head key both use this value, even
        // if the logged-in user changes before the worker runs.
        final String userId = AppConfig.currentUserId;
        ExecutorUtil.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                File file = new File(appContext.getCacheDir(), "default_head_" + userId + ".png");
                try {
                    String key = PathMangerUtils.getUserHeadKey(userId);
                    // An existing head is never overwritten. Either way, reaching the next step
                    // means the flag can be cleared.
                    if (!ConfigApplication.OSS.doesObjectExist(AppConfig.OSS_BUCKET, key)) {
                        writeDefaultHead(appContext, file);
                        ConfigApplication.OSS.putObject(new PutObjectRequest(AppConfig.OSS_BUCKET, key, file.getAbsolutePath()));
                        AppLog.i(TAG, "默认头像上传成功: " + key);
                    }
                    // The flag is cleared on the UI thread, and only after the check and any
                    // upload returned without throwing.
                    ExecutorUtil.getInstance().runUI(new Runnable() {
                        @Override
                        public void run() {
                            SpUtil.getInstance(appContext).putNeedUploadHeadIcon(false);
                        }
                    });
                } catch (Exception e) {
                    AppLog.e(TAG, "默认头像上传失败: " + e);
                } finally {
                    // Runs on every path, including when the file was never written.
                    file.delete();
                    uploading = false;
                }
            }
        });
    }

    /**
     * Draws the icon stretched to 300x300 and writes it as PNG. If the drawable is missing, the
     * file holds a fully transparent 300x300 image. PNG is lossless, so the quality value 100 has
     * no effect.
     */
    private static void writeDefaultHead(Context context, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(HEAD_SIZE, HEAD_SIZE, Bitmap.Config.ARGB_8888);
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.icon_user_head);
        if (drawable != null) {
            drawable.setBounds(0, 0, HEAD_SIZE, HEAD_SIZE);
            drawable.draw(new Canvas(bitmap));
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}

/*
 * Static helpers for Android media: single-value metadata lookups, a gallery scan request and
 * saving a bitmap to external storage. Each lookup opens its own MediaMetadataRetriever, sets a
 * source, extracts one key and parses it. It frees the retriever in finally through release. On
 * any failure it returns 0, or null in the case of getRingDuring. saveImageToGallery writes a JPEG
 * and falls back to MediaStore if no file appeared. It then calls notifyFile so the scanner picks
 * the file up.
 */
package com.mimerex.jieyou.ui.main.media.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.ToastAlone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MediaUtils {
    /**
     * Gives the duration in milliseconds for a file path. If the key is missing, parseLong throws,
     * so the method returns 0 rather than an error.
     */
    public static long getMediaLength(String uri) {
        long during = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            String duration = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒
            during = Long.parseLong(duration);

        } catch (Exception ex) {
            AppLog.e("TAG", "MediaMetadataRetriever exception " + ex);
        } finally {
            release(retriever);
        }
        return during;
    }

    /**
     * Same pattern for the average bit rate in bits per second. A result of 0 means it could not
     * be read.
     */
    public static long getMediaBitRate(String uri) {
        long bitRate = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            String bitRateString = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            bitRate = Long.parseLong(bitRateString);
        } catch (Exception ex) {
            AppLog.e("TAG", "MediaMetadataRetriever exception " + ex);
        } finally {
            release(retriever);
        }
        return bitRate;
    }

    /**
     * Returns the raw duration string instead of a number. It is null when the key is absent, the
     * URI is null or reading fails, and exceptions here are dropped without logging.
     */
    public static String getRingDuring(String mUri) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String duration = null;
        try {
            if (mUri != null) {
                // The setDataSource variant that takes a header map is meant for network URIs.
                // Here the request carries a fixed browser User-Agent.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent",
                        "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                mmr.setDataSource(mUri, headers);
            }

            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长
        } catch (Exception ex) {

        } finally {
            release(mmr);
        }

        AppLog.e("ryan", "duration " + duration);
        return duration;
    }

    /**
     * Unlike the path-based lookups, this parses the string as a Uri and resolves it through the
     * Context, so it expects a URI string such as a content or file URI.
     */
    public static long getMediaWidth(Context context, String uri) {
        long width = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(uri));
            String widthString = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            width = Long.parseLong(widthString);
        } catch (Exception ex) {
            AppLog.e("TAG", "MediaMetadataRetriever exception " + ex);
        } finally {
            release(retriever);
        }
        return width;
    }

    public static long getMediaHeight(Context context, String uri) {
        long height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(uri));
            String heightString = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            height = Long.parseLong(heightString);
        } catch (Exception ex) {
            AppLog.e("TAG", "MediaMetadataRetriever exception " + ex);
        } finally {
            release(retriever);
        }
        return height;
    }

    /**
     * Rotation is the display angle in degrees, typically 0, 90, 180 or 270. Since 0 is also the
     * failure value, an unreadable rotation looks the same as no rotation.
     */
    public static long getMediaRotation(Context context, String uri) {
        long rotation = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(uri));
            String rotationString = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            rotation = Long.parseLong(rotationString);
        } catch (Exception ex) {
            AppLog.e("TAG", "MediaMetadataRetriever exception " + ex);
        } finally {
            release(retriever);
        }
        return rotation;
    }

    /**
     * Duration in milliseconds, like getMediaLength, but resolved through Context and Uri.
     */
    private long getVideoTime(Context context, String uri) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(uri));
            String time = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(time);
        } catch (Exception ex) {
            AppLog.e("TAG", "MediaMetadataRetriever exception " + ex);
        } finally {
            release(retriever);
        }
        return duration;
    }

    //通知刷新相册
    public static void notifyFile(Context context, String path) {
        // From KitKat on, a scan-file broadcast with a file URI is sent. Older releases call
        // MediaScannerConnection with null MIME types, so the type is taken from the file
        // extension, and the completion callback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//如果是4.4及以上版本
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } else {//4.4以下下系统调用方法
            MediaScannerConnection.scanFile(context, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                        }
                    });
        }
    }

    //bitmap存储的地点
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "dataAvm");
        // mkdir creates only the dataAvm folder itself, not any missing parent folders above it.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // File names come from the current time in milliseconds, so two saves in the same
        // millisecond write to the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 其次文件未写入时把图片插入到系统图库
        if (!file.exists()) {
            // Only when no file was written is the bitmap handed to MediaStore, which stores its
            // own copy. The scan and toast below still use the path under dataAvm.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    bmp, fileName, null);
        }
        // 最后通知图库更新
        MediaUtils.notifyFile(context, file.getAbsolutePath());
        if (file.exists()) {
            String size = FileUtils.getFileSizeB(file.getAbsolutePath());
            // The success toast needs the file to exist and its reported size, parsed as a float,
            // to be above 0.
            if (Float.parseFloat(size) > 0) {
                ToastAlone.showToast(context, "保存成功请到" + file.getAbsolutePath() + "查看");
            }
        }
    }


    /**
     * Package-private so that ManageFileDataUtils can share it. Release errors are logged and
     * swallowed, so they never escape a finally block and replace the caller's result.
     */
    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            AppLog.e("TAG", "MediaMetadataRetriever release exception " + e);
        }
    }
}

/*
 * Pulls single frames, duration, frame size and changing-frame times out of video files with
 * Android's MediaMetadataRetriever. The frame getters share one fallback order: frames near the
 * start for non-positive times, otherwise the closest, next and previous sync frame around the
 * requested millisecond converted to microseconds. The overloads differ in who owns the retriever:
 * the path-only one creates and releases its own, while the others use the caller's retriever and
 * leave it open. Most methods turn failures into null, 0 or a partial list, but getVideoWidth
 * rethrows them.
 */
package com.mimerex.jieyou.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;

/**
 * 用于截取视频帧、获取视频信息
 */
public class VideoUtil {
    /**
     * Multiplier from milliseconds to the microseconds that getFrameAtTime takes.
     */
    public static final int THOUSAND_INT = 1000;

    /**
     * 获取视频某一时间点的视频帧
     *
     * @param timeMS       时间(毫秒)，<=0时取视频开头的帧
     * @param fileFullPath 视频文件路径
     * @return bitmap 视频帧
     */
    public static Bitmap getVideoFrame(long timeMS, String fileFullPath, MediaMetadataRetriever mMMRetriever) {
        Bitmap bitmap = null;
        try {
            // The caller's retriever is pointed at this file and is not released here, so the
            // caller must release it.
            mMMRetriever.setDataSource(fileFullPath);
            if (timeMS <= 0) {
                // Single-argument getFrameAtTime takes microseconds, so this tries 2, then 1, then
                // 0 µs, falling back only when a call returns null.
                bitmap = mMMRetriever.getFrameAtTime(2);
                if (bitmap == null) bitmap = mMMRetriever.getFrameAtTime(1);
                if (bitmap == null) bitmap = mMMRetriever.getFrameAtTime(0);
            } else {
                // For example, 1500 ms becomes 1,500,000 µs.
                long timeUs = timeMS * 1000;
                // Tries the closest sync frame first, then the next one, then the previous one,
                // stopping at the first non-null result.
                bitmap = mMMRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (bitmap == null)// 再试试
                    bitmap = mMMRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                // 再试试..
                if (bitmap == null) {
                    bitmap = mMMRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                }
            }
        } catch (Exception e) {
        }
        // Exceptions are swallowed, so null means either no frame was found or a call failed.
        return bitmap;
    }

    /**
     * 获取视频某一时间点的视频帧
     *
     * @param timeMS       时间(毫秒)，<=0时取视频开头的帧
     * @param fileFullPath 视频文件路径
     * @return bitmap 视频帧
     */
    public static Bitmap getVideoFrame(long timeMS, String fileFullPath) {
        // Owned by this method and released after the frame is read, whether or not a frame came
        // back.
        MediaMetadataRetriever mMMRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = VideoUtil.getVideoFrame(timeMS, fileFullPath, mMMRetriever);
        try {
            mMMRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 获取视频某一时间点的视频帧
     *
     * @param timeMS 时间(毫秒)，<=0时取视频开头的帧
     * @return bitmap 视频帧
     */
    public static Bitmap getVideoFrame(long timeMS, MediaMetadataRetriever mMMRetriever) {
        Bitmap bitmap = null;
        try {
            //MediaMetadataRetriever需已设置数据源
            if (timeMS <= 0) {
                // Same fallback order as the path overload, but the retriever must already have a
                // data source.
                bitmap = mMMRetriever.getFrameAtTime(2);
                if (bitmap == null) bitmap = mMMRetriever.getFrameAtTime(1);
                if (bitmap == null) bitmap = mMMRetriever.getFrameAtTime(0);
            } else {
                long timeUs = timeMS * 1000;
                bitmap = mMMRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (bitmap == null)// 再试试
                    bitmap = mMMRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                // 再试试..
                if (bitmap == null) {
                    bitmap = mMMRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // On OutOfMemoryError it requests garbage collection and returns whatever bitmap was
            // obtained before the error.
            System.gc();
        }
        return bitmap;
    }

    //通过filePath得到视频时长
    public static long getDuration(String filePath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            // The duration text is in milliseconds; a missing value or parse error falls through
            // to the catch and returns 0.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return Long.valueOf(duration);
        } catch (Exception e) {
            return 0;
        }
    }

    //通过filePath得到视频宽和高，String[]={videoWidth,videoHeight}
    public static String[] getVideoWidth(String filePath) {
        String[] wh = {"", ""};
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            // Size is taken from a decoded default frame, not from metadata, so a file with no
            // decodable frame fails on the next line.
            Bitmap bitmap = retriever.getFrameAtTime();
            wh[0] = bitmap.getWidth() + "";
            wh[1] = bitmap.getHeight() + "";
            //归还资源
            retriever.release();
            return wh;
        } catch (Throwable e) {
            // Any Throwable is rethrown unchanged, checked exceptions included, without being
            // declared.
            throw sneakyThrow(e);
        }
    }

    //获取视频关键帧
    public static ArrayList<Integer> getKeyFrameTimestamps(String filePath) {
        ArrayList<Integer> data = new ArrayList<>();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);

            retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            Bitmap preBitmap = null;
            retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);

            // Time 0 is listed whenever the data source opens, before any frame is compared.
            data.add(0);

            // 逐个时间点取帧，与上一帧不同则记录该时间点
            for (int i = 1; i < Double.parseDouble(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); i++) {
                // Each step i is one millisecond, passed as i * 1000 µs, and the duration is
                // parsed again on every loop test; a 3000 ms video checks i = 1 to 2999.
                Bitmap nextBitmap = retriever.getFrameAtTime((long) i * THOUSAND_INT, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                // preBitmap starts as null and sameAs(null) is false, so the first non-null frame
                // is recorded, and later frames only when their pixels differ from the last
                // recorded one.
                if (nextBitmap != null && !nextBitmap.sameAs(preBitmap)) {
                    data.add(i);
                    preBitmap = nextBitmap;
                }
            }

        } catch (Exception e) {

        }
        // Returns offsets in milliseconds; if a call fails mid-loop, the offsets found so far are
        // returned.
        return data;
    }

    // 原样抛出异常，无需在方法签名中声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the original throwable is thrown as it is; the RuntimeException return type lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}

/*
 * Prepares and uploads the selected media before a post is created. cropVideoAndPublish snapshots
 * the shared selection and queues prepareAndUpload on the compression executor. Each element is
 * resolved to a local path and a thumbnail path. Videos go through prepareVideo, which may trim
 * the video without re-encoding and takes a cover frame; images fall back to copying the original.
 * Both files are then uploaded synchronously with putObject. The boolean outcome is posted to the
 * UI thread, and elements are updated in place (size, duration, cover size).
 */
package com.mimerex.jieyou.config;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mimerex.jieyou.application.ConfigApplication;
import com.mimerex.jieyou.model.databean.BlogBean;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.ui.main.media.utils.ElementCompressManager;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.BitmapUtils;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.VideoUtil;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 发帖前处理素材：视频按入点、出点裁剪并生成封面，然后把所有素材（原图/视频及缩略图）上传到 OSS
 */
public class AppBlogConfig {

    private static final String TAG = "AppBlogConfig";

    /**
     * 素材处理和上传的结果回调（在主线程）
     */
    public interface OnCropVideoCallBack {
        /**
         * @param result true 所有素材都已上传，可以创建帖子
         */
        void onCropVideoCallBack(boolean result);
    }

    /**
     * 处理并上传 AppVariablesData.getSelectedElement() 中的素材，素材的对象路径由 blogBean 的 blogId 决定。
     * 任务排在素材压缩任务（ElementCompressManager）之后执行，所以压缩生成的本地文件此时都已就绪。
     * 视频裁剪后会更新素材的时长（timeLength）和文件大小（fileSize），调用方随后用这些素材组装 blogMediaJson。
     */
    public static void cropVideoAndPublish(BlogBean blogBean, final OnCropVideoCallBack callBack) {
        final String blogId = blogBean.getBlogId();
        // Copies the list so later changes to the shared selection don't affect this run; the
        // ElementBean objects themselves are shared and get updated.
        final List<ElementBean> elements = new ArrayList<>(AppVariablesData.getSelectedElement());
        ElementCompressManager.getManageExecutor().runWorker(null, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any exception, upload errors included, ends as false instead of escaping the
                // worker.
                boolean result = false;
                try {
                    result = prepareAndUpload(elements, blogId);
                } catch (Exception e) {
                    AppLog.e(TAG, "素材处理或上传失败: " + e);
                }
                final boolean finalResult = result;
                // The callback runs on the UI thread after every attempt, successful or not; a
                // null callback is skipped.
                ExecutorUtil.getInstance().runUI(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onCropVideoCallBack(finalResult);
                        }
                    }
                });
                return result;
            }
        });
    }

    /**
     * 依次处理并上传每个素材，有一个失败即返回 false
     */
    private static boolean prepareAndUpload(List<ElementBean> elements, String blogId) throws Exception {
        for (ElementBean element : elements) {
            String localPath = PathMangerUtils.getLocalSaveFilePath(element, blogId);
            String smallPath = PathMangerUtils.getLocalSaveFilePathSmall(element, blogId);
            // Only the exact type "video" takes the video path; any other type is handled as an
            // image.
            if ("video".equals(element.getType())) {
                if (!prepareVideo(element, localPath, smallPath)) {
                    return false;
                }
            } else if (!FileUtils.haveFile(localPath)) {
                // 压缩未生成文件时上传原图
                String originalFilePath = element.getOriginalFilePath();
                if (!FileUtils.haveFile(originalFilePath)) {
                    AppLog.e(TAG, "图片文件不存在: " + element.getEid());
                    return false;
                }
                // Copies the original to the expected local path so the upload below always reads
                // from one place; the recorded size is that of the copy.
                FileUtils.copyFile(new File(originalFilePath), new File(localPath));
                if (!FileUtils.haveFile(localPath)) {
                    return false;
                }
                element.setFileSize(FileUtils.getFileSizeB(localPath));
            }

            // The first failing element stops the loop, and files already uploaded for earlier
            // elements stay on OSS.
            putObject(PathMangerUtils.getUrlSaveFilePath(element, blogId), localPath);
            // A thumbnail is optional and is uploaded only if its file exists.
            if (FileUtils.haveFile(smallPath)) {
                putObject(PathMangerUtils.getUrlSaveFilePathSmall(element, blogId), smallPath);
            }
        }
        return true;
    }

    /**
     * 视频：本地没有处理好的文件，或入点、出点只选取了原视频的一部分时，从原文件裁剪出 [cropStartTime, cropEndTime] 这一段；
     * 没有封面时取入点的一帧作封面。成功后更新时长和文件大小
     */
    private static boolean prepareVideo(ElementBean element, String localPath, String smallPath) throws Exception {
        String originalFilePath = element.getOriginalFilePath();
        float startTime = parseSeconds(element.getCropStartTime());
        float endTime = parseSeconds(element.getCropEndTime());
        // Times are in seconds and the duration is compared in milliseconds. Example: start 0, end
        // 10 on a 30000 ms video gives partial = true because 10000 < 30000. Start 0 with end 0
        // means the whole file and gives false.
        boolean partial = startTime > 0 || (endTime > startTime && endTime * 1000 < VideoUtil.getDuration(originalFilePath));
        // An existing processed file is reused only when the whole video is kept.
        if (!FileUtils.haveFile(localPath) || partial) {
            if (!FileUtils.haveFile(originalFilePath)) {
                AppLog.e(TAG, "视频源文件不存在: " + element.getEid());
                return false;
            }
            // Example: 2.5 s becomes 2500000 µs.
            long startUs = (long) (startTime * 1000000L);
            // An end that is not after the start means no end limit, passed as -1 so cropVideo
            // copies to the end of the file.
            long endUs = endTime > startTime ? (long) (endTime * 1000000L) : -1;
            cropVideo(originalFilePath, localPath, startUs, endUs);
            if (!FileUtils.haveFile(localPath)) {
                return false;
            }
            if (endTime > startTime) {
                // Example: range 2.5 to 12.5 stores "10.0". With no end limit, the old time length
                // is kept.
                element.setTimeLength(String.valueOf(endTime - startTime));
            }
        }
        if (!FileUtils.haveFile(smallPath)) {
            // The cover comes from the original at the start point, e.g. 2.5 s gives 2500 ms. If
            // the original is gone, the frame at 0 of the processed file is used.
            String framePath = FileUtils.haveFile(originalFilePath) ? originalFilePath : localPath;
            long frameTime = FileUtils.haveFile(originalFilePath) ? (long) (startTime * 1000) : 0;
            Bitmap frame = VideoUtil.getVideoFrame(frameTime, framePath);
            // A missing or empty frame leaves no cover and no dimensions, but the element does not
            // fail.
            if (frame != null && frame.getWidth() > 0) {
                element.setEwidth(String.valueOf(frame.getWidth()));
                element.setEheight(String.valueOf(frame.getHeight()));
                BitmapUtils.wrightBitmapToFile(frame, smallPath, 100);
            }
            BitmapUtils.bitmapRecycle(frame);
        }
        // Recorded for every video, whether it was trimmed or reused.
        element.setFileSize(FileUtils.getFileSizeB(localPath));
        return true;
    }

    /**
     * Blank or non-numeric text reads as 0 seconds, which means "from the start" for a start time
     * and "no limit" for an end time.
     */
    private static float parseSeconds(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return 0f;
        }
        try {
            return Float.parseFloat(seconds);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * 不重新编码，把 [startUs, endUs] 这一段的音视频数据写入新的 mp4（从 startUs 之前最近的关键帧开始）。
     * endUs 小于 0 时到文件结尾。失败时删除不完整的输出文件
     */
    private static void cropVideo(String srcPath, String dstPath, long startUs, long endUs) throws Exception {
        File dstFile = new File(dstPath);
        File parent = dstFile.getParentFile();
        // Creates missing parent directories so MediaMuxer can open the output path.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean success = false;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<Integer, Integer> trackIndexMap = new HashMap<>();
            int bufferSize = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only audio and video tracks are selected; other tracks are never read or
                // written.
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                extractor.selectTrack(i);
                // Maps each extractor track index to its muxer track index, which is looked up for
                // every sample written below.
                trackIndexMap.put(i, muxer.addTrack(format));
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    // The buffer must fit the largest sample of any track; if no track declares a
                    // size, 1 MiB is used.
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            if (trackIndexMap.isEmpty()) {
                throw new IllegalStateException("no audio or video track: " + srcPath);
            }
            if (bufferSize < 0) {
                bufferSize = 1024 * 1024;
            }
            // Must be set before muxer.start(); it carries the source rotation so the copy is
            // shown the same way.
            muxer.setOrientationHint(getRotation(srcPath));
            if (startUs > 0) {
                // Seeking to the previous sync frame lets the video decode from its first frame,
                // so output can begin slightly before startUs.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            long baseTimeUs = -1;
            muxer.start();
            while (true) {
                bufferInfo.offset = 0;
                bufferInfo.size = extractor.readSampleData(buffer, 0);
                if (bufferInfo.size < 0) {
                    break;
                }
                long sampleTimeUs = extractor.getSampleTime();
                // An endUs of 0 or less turns off the end check; the loop then ends when
                // readSampleData returns a negative size.
                if (endUs > 0 && sampleTimeUs > endUs) {
                    break;
                }
                // Example: if the first sample is at 1980000 µs, a later sample at 2013000 µs is
                // written at 33000 µs.
                if (baseTimeUs < 0) {
                    baseTimeUs = sampleTimeUs;
                }
                // 关键帧之前的（音频）数据丢弃，时间从 0 开始
                if (sampleTimeUs >= baseTimeUs) {
                    Integer dstTrack = trackIndexMap.get(extractor.getSampleTrackIndex());
                    if (dstTrack != null) {
                        bufferInfo.presentationTimeUs = sampleTimeUs - baseTimeUs;
                        // Only the sync flag is carried over, as the muxer's key-frame flag.
                        bufferInfo.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        muxer.writeSampleData(dstTrack, buffer, bufferInfo);
                    }
                }
                // Moves to the next sample in time order across all selected tracks.
                extractor.advance();
            }
            // success is set only after stop() finishes the file, so any earlier exception leads
            // the finally block to delete the partial output.
            muxer.stop();
            success = true;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    AppLog.e(TAG, "muxer release: " + e);
                }
            }
            if (!success) {
                dstFile.delete();
            }
        }
    }

    /**
     * 视频的旋转角度（元数据 rotation），取不到时为 0
     */
    private static int getRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Non-numeric metadata makes parseInt throw; the catch turns that into 0.
            return TextUtils.isEmpty(rotation) ? 0 : Integer.parseInt(rotation);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                AppLog.e(TAG, "retriever release: " + e);
            }
        }
    }

    /**
     * 同步上传一个文件到 OSS（在子线程调用）
     */
    private static void putObject(String objectKey, String localPath) throws Exception {
        PutObjectRequest request = new PutObjectRequest(AppConfig.OSS_BUCKET, objectKey, localPath);
        // Blocking call; a failure throws, passes through prepareAndUpload and makes the worker
        // report false.
        ConfigApplication.OSS.putObject(request);
        AppLog.i(TAG, "上传完成: " + objectKey);
    }
}

/*
 * Processes photo and video elements on background workers. Each call marks the ElementBean with
 * state "1" and submits it, with a Callable, to one shared static ManageExecutor. The Callable's
 * Boolean result reports success. Photo work reads a bitmap and writes a compressed copy and/or a
 * 360 thumbnail to paths built from the bean and blogId. It then records the width, height and
 * file size. Video work saves the first frame as a thumbnail and copies the source if it is short
 * enough; it succeeds only when the thumbnail exists. One eagerly created instance serves all
 * callers.
 */
package com.mimerex.jieyou.ui.main.media.utils;

import android.graphics.Bitmap;

import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.databean.BitmapModel;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.BitmapUtils;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.VideoUtil;
import com.mimerex.jieyou.utils.handler.ManageExecutor;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * 独立线程处理图片和视频素材的本地保存、压缩及缩略图生成
 */
public class ElementCompressManager {
    public static String TAG = "ElementCompressManager";
    /**
     * Both compress methods share this executor, and getManageExecutor returns this same object.
     */
    private static final ManageExecutor<ElementBean> manageExecutor = new ManageExecutor<>();

    private static final ElementCompressManager INSTANCE = new ElementCompressManager();

    private ElementCompressManager() {
    }

    public static ElementCompressManager getInstance() {
        return INSTANCE;
    }

    public static ManageExecutor<ElementBean> getManageExecutor() {
        return manageExecutor;
    }

    /**
     * 独立线程压缩素材,保存压缩后的原图并生成缩略图
     *
     * @param compressMode 0 不压缩  1 压缩原图并生成缩略图  2 仅压缩原图  3 仅生成缩略图
     */
    public void compressElement(ElementBean elementBean, final int compressMode, final String blogId) {
        // The state is set on the calling thread before the work is submitted.
        elementBean.setState("1");
        manageExecutor.runWorker(elementBean, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String filePathInput = elementBean.getOriginalFilePath();
                int sized = 3840;//读取原图最大
                // 压缩处理
                BitmapModel bitmapModel = BitmapUtils.readBitmapModel(filePathInput, sized);

                // 原图压缩后和缩略图的保存路径
                String filePathOutput = PathMangerUtils.getLocalSaveFilePath(elementBean, blogId);
                String filePathSmall = PathMangerUtils.getLocalSaveFilePathSmall(elementBean, blogId);
                String suffix = elementBean.getSuffix();
                try {
                    // A mode outside 0 to 3 matches no case and writes nothing. It then returns
                    // false at the check below, unless both files already exist.
                    switch (compressMode) {
                        case 0://关闭所有压缩
                            break;
                        case 1://全压
                            // Modes 1 and 2 compress the bitmap already in memory. The thumbnail
                            // is resized again from the input path.
                            BitmapUtils.processCompressPhoto(bitmapModel.bitmap, filePathOutput, suffix);
                            // 存入本地小文件缩略图
                            BitmapUtils.processSaveResizePhoto(filePathInput, filePathSmall, 360, suffix);
                            break;
                        case 2://仅压缩原图
                            BitmapUtils.processCompressPhoto(bitmapModel.bitmap, filePathOutput, suffix);
                            break;
                        case 3://仅生成缩略图
                            // 存入本地小文件
                            BitmapUtils.processSaveResizePhoto(filePathInput, filePathSmall, 360, suffix);
                            break;
                    }
                    //对素材的宽高赋值
                    elementBean.setEwidth(bitmapModel.mediaWidth);
                    elementBean.setEheight(bitmapModel.mediaHeight);

                    // 释放
                    BitmapUtils.bitmapRecycle(bitmapModel.bitmap);

                    boolean isPass = false;
                    // Success needs the output files of the mode to exist. Mode 0 writes nothing and returns
                    // true here. Modes 2 and 3 write only one file, so they need only that file.
                    if ((!FileUtils.haveFile(filePathOutput) && compressMode != 3) || (!FileUtils.haveFile(filePathSmall) && compressMode != 2)) {
                        if (compressMode == 0) { // 不压缩时文件缺失也视为成功
                            return true;
                        }
                    } else {
                        isPass = true;
                    }

                    if (isPass) {
                        // The dimensions must parse as positive integers. For example, mode 2 with
                        // its output present but a width of "0" throws, and the catch below turns
                        // this into false.
                        if (Integer.parseInt(elementBean.getEwidth()) > 0 && Integer.parseInt(elementBean.getEheight()) > 0) {
                            AppLog.i(TAG, "不更新素材数据: =");
                            elementBean.setEwidth(bitmapModel.mediaWidth);
                            elementBean.setEheight(bitmapModel.mediaHeight);
                        } else {
                            throw new RuntimeException("选的素材无法获取到宽高");
                        }
                        //更新文件大小
                        elementBean.setFileSize(FileUtils.getFileSizeB(filePathOutput));
                    }
                    return isPass;
                } catch (Exception e) {
                    // Any exception inside the try ends in false. Failures while reading the
                    // bitmap or building the paths happen before the try, so they leave call() by
                    // throwing.
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /** 处理视频文件：生成首帧缩略图，时长未超出截取长度时复制原文件 */
    public void compressVideoElement(ElementBean elementBean, final String blogId) {
        elementBean.setState("1");
        manageExecutor.runWorker(elementBean, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                String filePathSmall = PathMangerUtils.getLocalSaveFilePathSmall(elementBean, blogId);

                // 取一帧视频画面
                Bitmap frame = VideoUtil.getVideoFrame(0L, elementBean.getOriginalFilePath());
                // A null frame or zero width sets the state to "-1", but the copy step still runs.
                // The result is then false unless a thumbnail file already sits at that path.
                if (frame != null && frame.getWidth() > 0) {
                    elementBean.setEwidth(String.valueOf(frame.getWidth()));
                    elementBean.setEheight(String.valueOf(frame.getHeight()));
                    //直接保存成一个缩略图
                    BitmapUtils.wrightBitmapToFile(frame, filePathSmall, 100.0);
                    // 释放
                    BitmapUtils.bitmapRecycle(frame);
                } else {
                    BitmapUtils.bitmapRecycle(frame);
                    elementBean.setState("-1");
                }

                // The negated test copies when the length equals the limit. For example, with a
                // limit of 10, a 10.0 video is copied and a 10.5 video is not. getTimeLength must
                // parse as a float, or call() throws.
                if (!(Float.parseFloat(elementBean.getTimeLength()) > AppConfig.instantVideoCropDefaultLength)) {
                    //时长不超过默认截取长度时，直接复制原文件
                    String filePathOutput = PathMangerUtils.getLocalSaveFilePath(elementBean, blogId);
                    File fileInput = new File(elementBean.getOriginalFilePath());
                    File fileOutput = new File(filePathOutput);
                    FileUtils.copyFile(fileInput, fileOutput);
                }

                //校验缩略图是否生成
                if (FileUtils.haveFile(filePathSmall)) {
                    AppLog.i(TAG, "素材处理完成" + elementBean.getEid());
                    return true;
                }
                return false;
            }
        });

    }

}

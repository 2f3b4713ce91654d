/*
 * Static configuration and shared mutable values. The server base URL feeds both the OSS endpoint
 * and the public file URL prefix. The other public static fields hold the current user id, media
 * picker positions and crop lengths in seconds.
 */
package com.mimerex.jieyou.config;

import android.os.Environment;

/**
 * 全局配置：服务器地址、渠道、OSS、本地路径，以及几个全局变量（当前用户、素材选择位置、裁剪时长）
 */
public class AppConfig {

    /**
     * 服务器地址，可用系统属性 jieyou.server 指定
     */
    public static String WEB_SERVICE_URL = System.getProperty("jieyou.server", "http://127.0.0.1:8080");

    /**
     * 渠道（请求公共参数 APPCH）
     */
    public static String APPCH = "official";

    /**
     * 阿里云 OSS：endpoint、bucket 以及文件的访问地址（bucket 下的路径拼在其后）
     */
    public static String OSS_ENDPOINT = WEB_SERVICE_URL;
    /**
     * Also the bucket named in each upload request and the host prefix in the OSS client's Host
     * header.
     */
    public static final String OSS_BUCKET = "jieyou";
    public static String OSS_CDN_FILE_URL = WEB_SERVICE_URL + "/" + OSS_BUCKET + "/";

    /**
     * 文件浏览的根目录（SD 卡）
     */
    public static String FILE_PATH_SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 当前用户 id：登录用户的 id，未登录时为随机的 UUID
     */
    public static String currentUserId = "";

    /**
     * 素材选择界面：列表滚动位置、照片/视频文件夹的选中位置
     */
    public static int selectMediaPosition = 0;
    public static int selectPhotoFolderPosition = 0;
    public static int selectVideoFolderPosition = 0;

    /**
     * 裁剪时长（秒）：图片默认时长，视频默认截取时长、最短、最长
     */
    public static int instantPhotoCropDefaultLength = 30;
    public static int instantVideoCropDefaultLength = 30;
    public static int instantVideoCropMinLength = 3;
    public static int instantVideoCropMaxLength = 60;
}

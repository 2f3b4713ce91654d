package com.mimerex.jieyou.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.model.databean.UploadElementBean;

import java.io.File;
import java.util.Locale;

/**
 * 文件路径管理：OSS 上的对象名（key）、CDN 地址和本地缓存路径。
 * <p>
 * A URL is AppConfig.OSS_CDN_FILE_URL + key; uploads put the file under the same key in
 * AppConfig.OSS_BUCKET. Keys:
 * <ul>
 * <li>user head: {userId}/{userId}.png</li>
 * <li>user cover: {userId}/{userId}_bg.png</li>
 * <li>business licence: {userId}/business_license_{userId}.jpg</li>
 * <li>group chat head: group/{groupId}.png</li>
 * <li>post media: {userId}/{blogId}/{elementId}.{suffix}, its thumbnail
 * {userId}/{blogId}/{elementId}_small.{suffix} (userId = the poster; a video's thumbnail is a
 * frame, so it ends in .jpg; no extension when the element has no suffix)</li>
 * <li>material library preview: element_lib/{filmElementId}</li>
 * </ul>
 * Keys of user images stay the same when the image is replaced, so their URLs carry the user's
 * update time as a query ("?updateTime=...") to get past cached copies.
 * <p>
 * Local copies of post media use the same file names in {app files dir}/blog/{blogId}/.
 */
public class PathMangerUtils {
    /**
     * Inserted between the element id and the extension in thumbnail names.
     */
    private static final String SMALL = "_small";
    /**
     * The element type whose thumbnail always ends in .jpg.
     */
    private static final String VIDEO = "video";

    /**
     * 用户头像的对象名
     */
    public static String getUserHeadKey(String userId) {
        return userId + "/" + userId + ".png";
    }

    /**
     * 群聊头像的对象名
     */
    public static String getGroupChatKey(String groupId) {
        return "group/" + groupId + ".png";
    }

    /**
     * 用户头像地址
     */
    public static String getUserHeadUrl(String userId, String updateTime) {
        return AppConfig.OSS_CDN_FILE_URL + getUserHeadKey(userId) + versionQuery(updateTime);
    }

    /**
     * 用户背景图地址
     */
    public static String getUserBgUrl(String userId, String updateTime) {
        return AppConfig.OSS_CDN_FILE_URL + userId + "/" + userId + "_bg.png" + versionQuery(updateTime);
    }

    /**
     * 营业执照地址
     */
    public static String getBusinessLicense(String userId, String updateId) {
        return AppConfig.OSS_CDN_FILE_URL + userId + "/business_license_" + userId + ".jpg" + versionQuery(updateId);
    }

    /**
     * 群聊头像地址
     */
    public static String getGroupChatUrl(String groupId) {
        return AppConfig.OSS_CDN_FILE_URL + getGroupChatKey(groupId);
    }

    /**
     * 帖子素材地址
     *
     * @param userId 发帖人
     */
    public static String getBlogElementUrl(String userId, UploadElementBean element, String blogId) {
        return AppConfig.OSS_CDN_FILE_URL + blogElementKey(userId, blogId,
                fileName(element.getId(), element.getSuffix()));
    }

    /**
     * 帖子素材缩略图地址（视频为首帧图）
     *
     * @param userId 发帖人
     */
    public static String getBlogElementSmallUrl(String userId, UploadElementBean element, String blogId) {
        return AppConfig.OSS_CDN_FILE_URL + blogElementKey(userId, blogId,
                smallFileName(element.getId(), element.getType(), element.getSuffix()));
    }

    /**
     * 素材库素材预览图地址
     */
    public static String getElementLibUrlImage(String filmElementId) {
        return AppConfig.OSS_CDN_FILE_URL + "element_lib/" + filmElementId;
    }

    /**
     * 当前用户发布的帖子素材的对象名（上传用，加 OSS_CDN_FILE_URL 前缀即为地址）
     */
    public static String getUrlSaveFilePath(ElementBean element, String blogId) {
        // The key uses the signed-in user's id. getBlogElementUrl with that same id and blogId
        // points to this object only when the ElementBean's eid equals the UploadElementBean's id.
        return blogElementKey(AppConfig.currentUserId, blogId, fileName(element.getEid(), element.getSuffix()));
    }

    /**
     * 当前用户发布的帖子素材缩略图的对象名（上传用）
     */
    public static String getUrlSaveFilePathSmall(ElementBean element, String blogId) {
        return blogElementKey(AppConfig.currentUserId, blogId,
                smallFileName(element.getEid(), element.getType(), element.getSuffix()));
    }

    /**
     * 素材处理后（压缩或裁剪）的本地保存路径
     */
    public static String getLocalSaveFilePath(ElementBean element, String blogId) {
        return localBlogFile(blogId, fileName(element.getEid(), element.getSuffix()));
    }

    /**
     * 素材的本地保存路径，与 getLocalSaveFilePath(ElementBean, String) 相同
     */
    public static String getLocalSaveFilePath(UploadElementBean element, String blogId) {
        // This overload uses getId where the ElementBean overload uses getEid. Both give the same
        // path only when those ids are equal.
        return localBlogFile(blogId, fileName(element.getId(), element.getSuffix()));
    }

    /**
     * 素材缩略图的本地保存路径
     */
    public static String getLocalSaveFilePathSmall(ElementBean element, String blogId) {
        return localBlogFile(blogId, smallFileName(element.getEid(), element.getType(), element.getSuffix()));
    }

    private static String blogElementKey(String userId, String blogId, String fileName) {
        return userId + "/" + blogId + "/" + fileName;
    }

    /**
     * {elementId}.{suffix}; the suffix may come with or without its dot, in any case.
     */
    private static String fileName(String elementId, String suffix) {
        return elementId + extension(suffix);
    }

    /**
     * {elementId}_small.{suffix}, or {elementId}_small.jpg for a video (its thumbnail is a frame).
     */
    private static String smallFileName(String elementId, String type, String suffix) {
        // The type must equal "video" exactly. Any other type, including null, keeps the element's
        // own suffix.
        return elementId + SMALL + (VIDEO.equals(type) ? ".jpg" : extension(suffix));
    }

    private static String extension(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return "";
        }
        // " .MP4", "mp4" and ".mp4" all give ".mp4", and "." alone gives no extension.
        // Locale.ENGLISH keeps "I" from becoming a dotless i under a Turkish locale.
        String s = suffix.trim().toLowerCase(Locale.ENGLISH);
        if (s.startsWith(".")) {
            s = s.substring(1);
        }
        return s.isEmpty() ? "" : "." + s;
    }

    private static String versionQuery(String updateTime) {
        if (TextUtils.isEmpty(updateTime)) {
            return "";
        }
        // The value is percent-encoded, so a space or colon in it cannot break the URL; a space
        // becomes %20.
        return "?updateTime=" + Uri.encode(updateTime);
    }

    /**
     * The folder of the post is created if missing, so writers can open the file directly.
     */
    private static String localBlogFile(String blogId, String fileName) {
        Context context = App.getInstance();
        // External app storage may be unavailable. Internal storage is used instead, so the root
        // of the returned path can differ between calls.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, "blog" + File.separator + blogId);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders, such as "blog" itself.
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}

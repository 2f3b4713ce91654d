/*
 * Scans the device media store for JPEG/PNG images or MP4 videos, groups the results by parent
 * folder and reports one PickMediaTab per folder through the callback. readMediaListener must
 * first be called with the matching callback type; until then the start calls do nothing and the
 * getters return empty lists. Each reader keeps its last result as a folder-path map plus an
 * ordered path list. The tab list sent to onSuccess follows the same order, so tab i maps to
 * getPhotoChildPathList(i) or getVideoChildPathList(i). Calling readMediaListener again replaces
 * that reader and drops its earlier result.
 */
package com.mimerex.jieyou.ui.main.media.pickmedia;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.PhotoBean;
import com.mimerex.jieyou.ui.main.media.model.PickMediaTab;
import com.mimerex.jieyou.ui.main.media.model.PickMessage;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.ui.main.media.pickmedia.listener.PickMediaCallBack;
import com.mimerex.jieyou.ui.main.media.pickmedia.listener.PickPhotoCallback;
import com.mimerex.jieyou.ui.main.media.pickmedia.listener.PickVideoCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机媒体库中的照片和视频，并按所在文件夹分组
 * 先用 readMediaListener 设置回调，再调用 startReadPhoto / startReadVideo；
 * onSuccess 中第 i 个文件夹的内容由 getPhotoChildPathList(i) / getVideoChildPathList(i) 取得。
 */
public class PickMediaHelper {

    private Context mContext;
    /**
     * Null until the matching readMediaListener overload runs, and replaced by each later call.
     */
    private PhotoPickMedia photoPickMedia;
    private VideoPickMedia videoPickMedia;

    public PickMediaHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Overloaded on the callback type; the new reader starts with an empty folder map and empty
     * path list.
     */
    public void readMediaListener(PickPhotoCallback callback) {
        photoPickMedia = new PhotoPickMedia(mContext, callback);
    }

    public void readMediaListener(PickVideoCallback callback) {
        videoPickMedia = new VideoPickMedia(mContext, callback);
    }

    /**
     * 开始读取照片，需先设置 PickPhotoCallback
     */
    public void startReadPhoto() {
        // If no photo callback has been set, the call is ignored and no callback fires.
        if (photoPickMedia != null) {
            photoPickMedia.start();
        }
    }

    /**
     * 开始读取视频，需先设置 PickVideoCallback
     */
    public void startReadVideo() {
        if (videoPickMedia != null) {
            videoPickMedia.start();
        }
    }

    /**
     * 第 folderIndex 个照片文件夹中的照片（新的在前），返回副本
     */
    public ArrayList<PhotoBean> getPhotoChildPathList(int folderIndex) {
        // When there is no reader, an empty list is returned instead of null, so callers can
        // iterate the result without a check.
        if (photoPickMedia == null) {
            return new ArrayList<>();
        }
        return photoPickMedia.getChildPathList(folderIndex);
    }

    /**
     * 第 folderIndex 个视频文件夹中的视频（新的在前），返回副本
     */
    public ArrayList<VideoBean> getVideoChildPathList(int folderIndex) {
        if (videoPickMedia == null) {
            return new ArrayList<>();
        }
        return videoPickMedia.getChildPathList(folderIndex);
    }

    /**
     * 按文件夹分组的读取：子类只负责查询媒体库并生成对应的 bean
     */
    private abstract static class FolderPickMedia<T extends MediaBean> extends BasePickMedia<T> {
        // 文件夹路径 -> 该文件夹中的媒体，顺序与回调给出的文件夹列表一致
        private volatile LinkedHashMap<String, ArrayList<T>> folderMap = new LinkedHashMap<>();
        /**
         * Keys of folderMap in tab order, so a tab index can be turned back into a key. Both
         * fields are replaced as new objects at the end of readMedia, never edited in place;
         * volatile makes the new references visible to other threads.
         */
        private volatile List<String> folderPaths = new ArrayList<>();

        FolderPickMedia(Context c, PickMediaCallBack callBack) {
            super(c, callBack);
        }

        /**
         * 查询媒体库，返回 null 表示无法查询
         */
        protected abstract ArrayList<T> queryMedia(ContentResolver resolver);

        /**
         * onSuccess 的类型参数
         */
        protected abstract String mediaType();

        /**
         * Returns the stored map itself, not a copy, so any change to it also changes what
         * getChildPathList returns later.
         */
        @Override
        public HashMap<String, ArrayList<T>> getAllData() {
            return folderMap;
        }

        /**
         * Reads folderPaths once into a local, so the bounds check and the lookup use the same
         * list. For example, with three folders, position -1 or 3 gives an empty list, while
         * position 1 gives a copy of the second folder's items.
         */
        @Override
        public ArrayList<T> getChildPathList(int position) {
            List<String> paths = folderPaths;
            if (position < 0 || position >= paths.size()) {
                return new ArrayList<>();
            }
            // folderMap is read separately and may already belong to a newer scan with different
            // keys, so a missing key gives an empty list rather than null.
            ArrayList<T> list = folderMap.get(paths.get(position));
            return list == null ? new ArrayList<T>() : new ArrayList<>(list);
        }

        /**
         * Queries the store, groups the rows by folder, sorts them and publishes the result. Any
         * exception from the query is treated like a null cursor and reported through onError as
         * SCAN_ERROR with a count of 0, and the previous folder data stays in place.
         */
        @Override
        public void readMedia() {
            ArrayList<T> mediaList;
            try {
                mediaList = queryMedia(mContext.getContentResolver());
            } catch (Exception e) {
                e.printStackTrace();
                mediaList = null;
            }
            if (mediaList == null) {
                PickMessage pickMessage = new PickMessage();
                pickMessage.result = PickMediaHandler.SCAN_ERROR;
                pickMessage.message = "读取媒体库失败";
                pickMessage.count = 0;
                onError(pickMessage);
                return;
            }

            LinkedHashMap<String, ArrayList<T>> map = new LinkedHashMap<>();
            for (T bean : mediaList) {
                // Groups by the absolute path of the parent directory; a path with no parent
                // component goes under "/".
                File parent = new File(bean.getOriginalFilePath()).getParentFile();
                String folderPath = parent == null ? "/" : parent.getAbsolutePath();
                // LinkedHashMap keeps folders in first-seen order, and the query returns the
                // newest modification first, so the folder holding the most recently modified item
                // comes first.
                ArrayList<T> children = map.get(folderPath);
                if (children == null) {
                    children = new ArrayList<>();
                    map.put(folderPath, children);
                }
                children.add(bean);
            }

            ArrayList<PickMediaTab> tabs = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            SortDataList<T> sortDataList = new SortDataList<>();
            for (Map.Entry<String, ArrayList<T>> entry : map.entrySet()) {
                ArrayList<T> children = entry.getValue();
                // 文件夹内按修改时间倒序，封面为最新的一个
                Collections.sort(children, sortDataList);
                // A folder key is only created when an item is added to it, so children is never
                // empty and get(0) below cannot fail.
                File folder = new File(entry.getKey());
                PickMediaTab tab = new PickMediaTab();
                // The name of File("/") is empty, so a root-level folder shows its full path
                // instead.
                tab.setFolderName(TextUtils.isEmpty(folder.getName()) ? entry.getKey() : folder.getName());
                tab.setFolderPath(entry.getKey());
                tab.setPhotoCount(children.size());
                tab.setTopPhotoPath(children.get(0).getOriginalFilePath());
                tabs.add(tab);
                paths.add(entry.getKey());
            }
            // The new data is assigned only after every folder is built, so readers see the old
            // result or the new one, never a half-filled map.
            folderMap = map;
            folderPaths = paths;
            onSuccess(tabs, mediaType());
        }
    }

    private static class PhotoPickMedia extends FolderPickMedia<PhotoBean> {

        PhotoPickMedia(Context c, PickMediaCallBack callBack) {
            super(c, callBack);
        }

        @Override
        protected String mediaType() {
            return PickMediaCallBack.PICK_MEDIA_PHOTO;
        }

        @Override
        protected ArrayList<PhotoBean> queryMedia(ContentResolver resolver) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATE_MODIFIED
            };
            // Returns only JPEG or PNG rows with a size above zero, newest modification first; the
            // values are bound as selection arguments rather than written into the SQL text.
            String selection = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?) and " + MediaStore.Images.Media.SIZE + ">?";
            String[] selectionArgs = {"image/jpeg", "image/png", "0"};
            Cursor cursor = resolver.query(uri, projection, selection, selectionArgs,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // A null cursor means the provider could not be queried; readMedia reports it as a
            // scan error.
            if (cursor == null) {
                return null;
            }
            ArrayList<PhotoBean> list = new ArrayList<>();
            try {
                // getColumnIndexOrThrow throws if a column is missing; readMedia catches that and
                // reports a scan failure, and the finally block still closes the cursor.
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int widthIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
                int heightIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
                int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int takenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                int modifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    // Skips rows whose DATA path is empty or whose file no longer exists on disk,
                    // so stale media-store entries never appear in a folder.
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        continue;
                    }
                    PhotoBean photoBean = new PhotoBean();
                    photoBean.setOriginalFilePath(path);
                    photoBean.setOrigId(String.valueOf(cursor.getLong(idIndex)));
                    photoBean.setWidth(cursor.getInt(widthIndex));
                    photoBean.setHeight(cursor.getInt(heightIndex));
                    photoBean.setSize(cursor.getLong(sizeIndex));
                    photoBean.setType(getSuffix(path));
                    // Stored as decimal milliseconds; see takeTime for the fallback.
                    photoBean.setMediaTakeTime(String.valueOf(takeTime(cursor, takenIndex, modifiedIndex)));
                    list.add(photoBean);
                }
            } finally {
                cursor.close();
            }
            return list;
        }
    }

    private static class VideoPickMedia extends FolderPickMedia<VideoBean> {

        VideoPickMedia(Context c, PickMediaCallBack callBack) {
            super(c, callBack);
        }

        @Override
        protected String mediaType() {
            return PickMediaCallBack.PICK_MEDIA_VIDEO;
        }

        @Override
        protected ArrayList<VideoBean> queryMedia(ContentResolver resolver) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATE_MODIFIED
            };
            // Returns only MP4 rows with a size above zero, newest modification first.
            String selection = MediaStore.Video.Media.MIME_TYPE + "=? and " + MediaStore.Video.Media.SIZE + ">?";
            String[] selectionArgs = {"video/mp4", "0"};
            Cursor cursor = resolver.query(uri, projection, selection, selectionArgs,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return null;
            }
            ArrayList<VideoBean> list = new ArrayList<>();
            try {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                int widthIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);
                int heightIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
                int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                int takenIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
                int modifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    // Uses the same stale-row filter as the photo query.
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        continue;
                    }
                    VideoBean videoBean = new VideoBean();
                    videoBean.setOriginalFilePath(path);
                    videoBean.setOrigId(String.valueOf(cursor.getLong(idIndex)));
                    videoBean.setWidth(cursor.getInt(widthIndex));
                    videoBean.setHeight(cursor.getInt(heightIndex));
                    videoBean.setSize(cursor.getLong(sizeIndex));
                    videoBean.setMediaLength(String.valueOf(cursor.getLong(durationIndex)));//时长，毫秒
                    videoBean.setType(getSuffix(path));
                    videoBean.setMediaTakeTime(String.valueOf(takeTime(cursor, takenIndex, modifiedIndex)));
                    list.add(videoBean);
                }
            } finally {
                cursor.close();
            }
            return list;
        }
    }

    /**
     * 拍摄时间（毫秒）；没有拍摄时间时用修改时间（媒体库中单位为秒）
     */
    private static long takeTime(Cursor cursor, int takenIndex, int modifiedIndex) {
        // A null or non-positive DATE_TAKEN falls back to DATE_MODIFIED, which is converted from
        // seconds. For example, taken null and modified 1234 gives 1234000.
        long taken = cursor.isNull(takenIndex) ? 0 : cursor.getLong(takenIndex);
        if (taken > 0) {
            return taken;
        }
        return cursor.getLong(modifiedIndex) * 1000L;
    }

    /**
     * Returns the lower-cased text after the last dot, or "" when there is no dot or the dot is
     * the last character. For example, "/a/IMG.JPG" gives "jpg", and "/a/b." gives "".
     */
    private static String getSuffix(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase();
    }
}

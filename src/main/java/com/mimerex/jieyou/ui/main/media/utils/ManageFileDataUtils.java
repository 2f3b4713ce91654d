/*
 * Builds media beans from files on disk and merges collections of video beans. Both manageData
 * overloads combine an earlier and a later collection. When the two hold the same original file
 * path, the earlier item is dropped. getVideoBean, getPhotoBean and getSongBean each fill a new
 * bean with the path and a current-time stamp, then add whatever size, dimension or duration can
 * be read. If reading fails, they return the bean only partly filled.
 */
package com.mimerex.jieyou.ui.main.media.utils;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.mimerex.jieyou.ui.main.media.model.PhotoBean;
import com.mimerex.jieyou.ui.main.media.model.SongBean;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.FileType;
import com.mimerex.jieyou.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频文件管理类
 *
 */

public class ManageFileDataUtils {
    /**
     * Merges two maps key by key into a new map, and the beans themselves are shared. Every value
     * in the first map must be non-null, because addAll rejects null. Example: first {a:[x1,y]}
     * and second {a:[x2], b:[z]}, where x1 and x2 share a path, give {a:[y,x2], b:[z]}.
     */
    public static HashMap<String, ArrayList<VideoBean>> manageData(HashMap<String, ArrayList<VideoBean>> priDataMap, HashMap<String, ArrayList<VideoBean>> LastDataMap) {
        HashMap<String, ArrayList<VideoBean>> resultMap = new HashMap<>();
        for (Map.Entry<String, ArrayList<VideoBean>> entry : priDataMap.entrySet()) {
            String key = entry.getKey();
            ArrayList<VideoBean> mBeanList = new ArrayList<>();
            ArrayList<VideoBean> benList = priDataMap.get(key);
            ArrayList<VideoBean> beanList = LastDataMap.get(key);
            mBeanList.addAll(benList);
            // Duplicates are removed only for keys present in both maps. A key found only in the
            // first map keeps its list unchanged, repeated paths included.
            if (beanList != null) {
                mBeanList.addAll(beanList);
                // When an earlier entry has the same path as a later one, the earlier entry is
                // removed, so the later copy is the one kept. Removing at i shifts the next
                // element into slot i, so i is stepped back and that element is compared as
                // well.
                for (int i = 0; i < mBeanList.size(); i++) {
                    for (int j = mBeanList.size() - 1; j > i; j--) {
                        if (mBeanList.get(i).getOriginalFilePath().equals(mBeanList.get(j).getOriginalFilePath())) {
                            mBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                // The shared key is removed from the caller's second map, so this call changes
                // that map. The putAll below then adds only the keys the first map lacked.
                LastDataMap.remove(key);
            }
            resultMap.put(key, mBeanList);

        }
        resultMap.putAll(LastDataMap);
        return resultMap;
    }

    /**
     * Returns the first list followed by the second, minus each first-list bean whose path also
     * occurs in the second. Example: [a1,b] and [a2,c], where a1 and a2 share a path, give
     * [b,a2,c]. Repeats inside one list are kept.
     */
    public static ArrayList<VideoBean> manageData(ArrayList<VideoBean> priDataMap, ArrayList<VideoBean> LastDataMap) {
        ArrayList<VideoBean> endList = new ArrayList<>();
        endList.addAll(priDataMap);
        endList.addAll(LastDataMap);
        for (int i = 0; i < priDataMap.size(); i++) {
            for (int j = 0; j < LastDataMap.size(); j++) {
                if (priDataMap.get(i).getOriginalFilePath().equals(LastDataMap.get(j).getOriginalFilePath())) {
                    // remove(Object) drops the first element equal to this bean. The first list's
                    // beans sit at the front of endList, so the earlier copy is the one removed.
                    endList.remove(priDataMap.get(i));
                    break;
                }
            }
        }
        return endList;
    }

    //视频信息类
    public static VideoBean getVideoBean(String filePath) {
        // Path, take time and type are set before any reading, so they are present even if every
        // later step fails.
        VideoBean videoBean = new VideoBean();
        videoBean.setOriginalFilePath(filePath);
        videoBean.setMediaTakeTime(String.valueOf(System.currentTimeMillis()));
        videoBean.setType("mp4");
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (filePath != null) {
                retriever.setDataSource(filePath);
            }
            String duration = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 获得视频的宽
            String heightStr = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 获得视频的高
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);//日期

            // The metadata date is stored as origId first. If width or height is missing or not a
            // number, origId is replaced with the current time and the dimensions stay unset.
            try {
                videoBean.setOrigId(length);
                width = Integer.valueOf(widthStr);
                height = Integer.valueOf(heightStr);
                videoBean.setWidth(width);//视频宽
                videoBean.setHeight(height);//视频高
            } catch (Exception e) {
                videoBean.setOrigId(String.valueOf(System.currentTimeMillis()));
                e.printStackTrace();
            }
            // A missing duration makes parseLong throw, which goes to the outer catch and leaves
            // the media length unset. A value of zero or less is retried through a MediaPlayer
            // prepared on the same path.
            long playTime = Long.parseLong(duration);
            if (playTime <= 0) {
                MediaPlayer mPlayer = new MediaPlayer();
                try {
                    mPlayer.setDataSource(videoBean.getOriginalFilePath());
                    mPlayer.prepare();
                    playTime = mPlayer.getDuration();
                    mPlayer.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            videoBean.setMediaLength(String.valueOf(playTime));//赋值  播放时长
            if (videoBean.getMediaLength() == null) {
                videoBean.setMediaLength(length);
            }
            // Any duration shorter than four digits is stored as "0000". For example, 850 ms gives
            // "850", which is replaced, while 1200 ms stays "1200".
            if (videoBean.getMediaLength() == null || videoBean.getMediaLength().length() < 4) {
                videoBean.setMediaLength("0000");
            }
            AppLog.i("文件信息", "playtime:" + duration + "w=" + widthStr + "h=" + heightStr);
        } catch (Exception ex) {
            AppLog.e("TAG", "MediaMetadataRetriever exception " + ex);
        } finally {
            MediaUtils.release(retriever);
        }
        return videoBean;
    }

    //照片信息类
    public static PhotoBean getPhotoBean(String imagePath) {
        // Every step runs inside one try. If the file size cannot be parsed, then origId,
        // dimensions, type and take time are all left unset.
        PhotoBean photoBean = new PhotoBean();
        photoBean.setOriginalFilePath(imagePath);
        try {
            // 1.创建对象
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true;
            // 2.加载bitmap信息到内存
            BitmapFactory.decodeFile(imagePath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            long bitCount = Long.parseLong(FileUtils.getFileSizeB(imagePath));
            photoBean.setSize(bitCount);
            photoBean.setOrigId(String.valueOf(System.currentTimeMillis()));
            photoBean.setWidth(width);
            photoBean.setHeight(height);
            photoBean.setType(FileType.getFileType(imagePath));
            photoBean.setMediaTakeTime(String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoBean;
    }

    //声音信息类
    public static SongBean getSongBean(String songPath) {
        // The catch is empty, so any failure silently stops filling fields. For example, an
        // unplayable file keeps its name and size but gets no media length.
        SongBean aBean = new SongBean();
        aBean.setOriginalFilePath(songPath);
        try {
            aBean.setOrigId(String.valueOf(System.currentTimeMillis()));
            File hFile = new File(songPath);
            String bName = hFile.getName();
            aBean.setSongName(bName);//赋值  文件名
            aBean.setMediaTakeTime(String.valueOf(System.currentTimeMillis()));
            aBean.setType("mp3");
            aBean.setSize(FileUtils.getFileSizeB(songPath));
            long playTime = 0;
            MediaPlayer mPlayer = new MediaPlayer();
            mPlayer.setDataSource(aBean.getOriginalFilePath());
            mPlayer.prepare();
            playTime = mPlayer.getDuration();
            mPlayer.release();
            aBean.setMediaLength(String.valueOf(playTime));//赋值  播放时长
            if (aBean.getMediaLength() == null) {
                aBean.setMediaLength(String.valueOf(System.currentTimeMillis()));
            }
            // As for video, a reported duration shorter than four characters, such as -1 or 0,
            // becomes "0000".
            if (aBean.getMediaLength() == null || aBean.getMediaLength().length() < 4) {
                aBean.setMediaLength("0000");
            }
        } catch (Exception e) {
        }
        return aBean;
    }

}

/*
 * Walks a folder tree on a background task and collects mp4, jpg/png/jepg and mp3 files into a map
 * keyed by original file path. A callback must be set first, because startSearch throws without
 * one. Suffix filters and depth are optional, and startSearch begins the walk. Each folder entered
 * is posted to onSearchPath through the UI runner, and onSuccess delivers the map, count and
 * elapsed seconds through onScanResult. While isSearching is true, a second start and changes to
 * type or depth are ignored. cancel() stops the walk and suppresses the result.
 */
package com.mimerex.jieyou.ui.main.media.utils;

import android.text.TextUtils;

import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 快速扫描本地视频、图片和音频文件
 */

public class FastScanFileUtil {

    private String TAG = getClass().getSimpleName();

    private String searchPath;

    /**
     * The walk reads this flag between entries and onSuccess reads it before reporting. Each
     * startSearch resets it.
     */
    private boolean isCanceled;

    /**
     * Set by startSearch and cleared only in onSuccess.
     */
    private boolean isSearching;

    /**
     * The same map object goes to onScanResult and is cleared by the next startSearch, so a kept
     * reference sees later scans.
     */
    private HashMap<String, MediaBean> mediaFiles = new HashMap<>();

    private int deep = 2;//递归搜索的深度

    /**
     * An empty list accepts every suffix (see isSearchType).
     */
    private ArrayList<String> searchType = new ArrayList<>();

    private ExecutorUtil bjxExecutor;

    private OnScanFileCallBack scanVideoFileCallBack;

    private int totalCount;//总共多少文件
    /**
     * Whole seconds, truncated by the integer division in onSuccess. For example, 2500 ms gives 2.
     */
    private int totalTime;//搜索了多久

    /**
     * @param searchPath 搜索的根路径
     */
    public FastScanFileUtil(String searchPath) {
        this.searchPath = searchPath;
        bjxExecutor = ExecutorUtil.getInstance();
    }

    /**
     * 设置搜索的文件后缀类型，可同时传多个，搜索中调用无效
     */
    public void setSearchType(String[] searches) {
        if (isSearching) return;
        searchType.clear();
        searchType.addAll(Arrays.asList(searches));
    }


    /**
     * 取消搜索
     */
    public void cancel() {
        isCanceled = true;
    }

    /**
     * 设置递归搜索深度，搜索中调用无效
     */
    public void setSearchDeep(int deep) {
        if (isSearching) return;
        this.deep = deep;
    }

    public boolean isSearching() {
        return isSearching;
    }

    /**
     * 开始搜索
     */
    public void startSearch() {
        if (isSearching) return;
        if (scanVideoFileCallBack == null) {
            throw new RuntimeException("startSearch: you must setScanFileCallBack before startSearch");
        }
        if (mediaFiles == null) {
            mediaFiles = new HashMap<>();
        } else {
            mediaFiles.clear();
        }
        isSearching = true;
        isCanceled = false;
        totalCount = 0;
        final long startTime = System.currentTimeMillis();
        bjxExecutor.startAsync(new ExecutorUtil.OnAsyncListener<Long>() {
            @Override
            public void onStart() {

            }

            @Override
            public Long onBackground() {
                File file = new File(searchPath);
                // A visible, readable folder root is walked from its listing, and the root itself
                // is never depth-checked. A visible, readable non-folder root is checked as a
                // single file.
                if (file.exists() && !file.isHidden() && file.exists() && file.canRead() && file.isDirectory()) {
                    setSearchPath(file.getAbsolutePath());
                    searchFiles(file.listFiles());
                } else if (file.exists() && !file.isHidden() && file.exists() && file.canRead()) {
                    searchFile(file);
                }
                return System.currentTimeMillis();
            }

            @Override
            public void onSuccess(Long aLong) {
                totalTime = (int) ((aLong - startTime) / 1000);
                //搜索结束
                if (!isCanceled && scanVideoFileCallBack != null) {
                    scanVideoFileCallBack.onScanResult(mediaFiles, totalCount, totalTime);
                }

                isSearching = false;
                totalCount = 0;
            }

            @Override
            public void onError(String msg,int code) {

            }
        });

    }

    private void searchFile(File file) {
        if (isCanceled) return;
        // Every entry must have length() > 0 and be readable and writable. Folders are held to the
        // same length test, and a folder that fails it is skipped along with its contents.
        if (file.length() > 0 && file.exists() && !file.isHidden() && file.canRead() && file.canWrite()) {
            String fileName = file.getName();
            if (file.isDirectory()) {
                File parentFile = file.getParentFile();
                // Climbs at most deep - 1 levels above the folder's parent, stopping where no
                // existing grandparent remains. With deep 2 and search path /a, /a/b is entered
                // because its climb ends at /. /a/b/c is not entered, because its climb from /a/b
                // ends at /a, which equals searchPath.
                for (int i = 0; i < deep - 1 && parentFile != null && parentFile.exists(); i++) {
                    if (parentFile.getParentFile() != null && parentFile.getParentFile().exists()) {
                        parentFile = parentFile.getParentFile();
                    }
                }
                boolean isRecursion = parentFile != null && parentFile.exists() && !parentFile.getAbsolutePath().equals(searchPath);
                if (isRecursion) {
                    setSearchPath(file.getAbsolutePath());//回调当前搜索的文件夹
                    if (file.listFiles() != null && file.listFiles().length > 0) {
                        searchFiles(file.listFiles());
                    }
                }
            } else if (file.isFile() && !TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                // The suffix is taken after the last dot, so "x.tar.mp4" gives "mp4". A name
                // ending in a dot gives an empty suffix and is skipped.
                String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (!TextUtils.isEmpty(suffix)) {
                    // File types are recognised when no search type is set or the suffix matches
                    // one of the set search types. Files of 5 bytes or
                    // less are ignored.
                    if (isSearchType(suffix) && file.length() > 5) {
                        // Only these suffixes become beans and raise totalCount. Another suffix
                        // that passes isSearchType is still dropped.
                        if (suffix.toLowerCase().equalsIgnoreCase("mp4")) {
                            AppLog.i(TAG, "searchFile: 添加合格文件mediaFiles=" + file.getAbsolutePath());
                            MediaBean mediaBean = ManageFileDataUtils.getVideoBean(file.getAbsolutePath());
                            totalCount++;
                            mediaFiles.put(mediaBean.getOriginalFilePath(), mediaBean);
                        } else if (suffix.toLowerCase().equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("jepg")) {
                            MediaBean mediaBean = ManageFileDataUtils.getPhotoBean(file.getAbsolutePath());
                            totalCount++;
                            mediaFiles.put(mediaBean.getOriginalFilePath(), mediaBean);
                        } else if(suffix.toLowerCase().equalsIgnoreCase("mp3")){
                            MediaBean mediaBean = ManageFileDataUtils.getSongBean(file.getAbsolutePath());
                            totalCount++;
                            mediaFiles.put(mediaBean.getOriginalFilePath(), mediaBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * With no types set, every suffix passes; otherwise a case-insensitive match against any set
     * type is needed.
     */
    private boolean isSearchType(String suffix) {
        if (searchType.size() == 0) return true;
        for (String type : searchType) {
            if (suffix.equalsIgnoreCase(type)) return true;
        }
        return false;
    }

    private void searchFiles(File[] files) {
        for (File file : files) {
            // The cancel flag is checked before each entry at every depth, so cancel() stops the
            // walk at the next file.
            if (isCanceled) return;//已取消则停止遍历
            searchFile(file);
        }
    }

    private void setSearchPath(final String filePath) {
        // The callback is read when the Runnable runs, so clearing it before then drops this
        // report.
        bjxExecutor.runUI(new Runnable() {
            @Override
            public void run() {
                if (scanVideoFileCallBack != null) {
                    scanVideoFileCallBack.onSearchPath(filePath);
                }
            }
        });
    }

    /**
     * 结果回调
     */
    public void setScanFileCallBack(OnScanFileCallBack scanVideoFileCallBack) {
        this.scanVideoFileCallBack = scanVideoFileCallBack;
    }


    public interface OnScanFileCallBack {
        void onScanResult(HashMap<String, MediaBean> videoFiles, int totalCount, int totalTime);

        void onSearchPath(String searchingPath);
    }
}

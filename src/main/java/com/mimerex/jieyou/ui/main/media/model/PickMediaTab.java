/*
 * Describes one folder shown as a tab when picking media: its display name, full path, the path of
 * its cover item and how many items it holds, plus a selected flag for the UI. PickMediaHelper
 * builds one tab per folder and uses the newest item as the cover.
 */
package com.mimerex.jieyou.ui.main.media.model;

/**
 * 选择媒体时的一个文件夹（分组）
 */
public class PickMediaTab {
    private String folderName;
    private String folderPath;
    private String topPhotoPath;//封面
    /**
     * Counts the items in the folder, videos as well as photos.
     */
    private int photoCount;
    private boolean selected;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getTopPhotoPath() {
        return topPhotoPath;
    }

    public void setTopPhotoPath(String topPhotoPath) {
        this.topPhotoPath = topPhotoPath;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

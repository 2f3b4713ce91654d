/*
 * Holds one file-browser entry with no setters: its absolute path, a display name and an int type
 * code. The type is meant to be one of the constants below, though the constructor does not check
 * this.
 */
package com.mimerex.jieyou.ui.main.media.model;

/**
 * 文件浏览中的一项
 * type: -1 文件夹，0 jpg，1 png，2 mp4，3 mp3
 */
public class FileModel {
    /**
     * The folder code is the only negative value, so a type below 0 separates folders from the
     * four media kinds.
     */
    public static final int TYPE_FOLDER = -1;
    public static final int TYPE_JPG = 0;
    public static final int TYPE_PNG = 1;
    public static final int TYPE_MP4 = 2;
    public static final int TYPE_MP3 = 3;

    private String absolutePath;
    private String fileName;
    private int type;

    public FileModel(String absolutePath, String fileName, int type) {
        this.absolutePath = absolutePath;
        this.fileName = fileName;
        this.type = type;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getType() {
        return type;
    }
}

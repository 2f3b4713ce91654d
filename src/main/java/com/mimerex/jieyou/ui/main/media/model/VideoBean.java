/*
 * Adds pixel width, pixel height, byte size and duration to MediaBean for a local video.
 * PickMediaHelper sets the width, height and size as numbers, but stores the duration as decimal
 * text of milliseconds read from the media store.
 */
package com.mimerex.jieyou.ui.main.media.model;

/**
 * 本地视频
 */
public class VideoBean extends MediaBean {
    private int width;
    private int height;
    private long size;//文件大小，字节
    private String mediaLength;//时长，毫秒

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMediaLength() {
        return mediaLength;
    }

    public void setMediaLength(String mediaLength) {
        this.mediaLength = mediaLength;
    }
}

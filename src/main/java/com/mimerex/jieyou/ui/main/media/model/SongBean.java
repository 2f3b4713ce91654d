/*
 * Adds a song name, a file size and a duration to MediaBean for a local audio file. Unlike in
 * PhotoBean and VideoBean, the size and length are kept as text, in bytes and in milliseconds.
 */
package com.mimerex.jieyou.ui.main.media.model;

/**
 * 本地音频
 */
public class SongBean extends MediaBean {
    private String songName;
    private String size;//文件大小，字节
    private String mediaLength;//时长，毫秒

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMediaLength() {
        return mediaLength;
    }

    public void setMediaLength(String mediaLength) {
        this.mediaLength = mediaLength;
    }
}

/*
 * Base bean shared by PhotoBean, VideoBean and SongBean. It holds the source file path, the
 * media-store id, the file suffix and a time in milliseconds, along with per-item editing state:
 * selection, caption, volume and trim start. It is Serializable, so the extra fields of its
 * subclasses travel with it when the bean is passed whole.
 */
package com.mimerex.jieyou.ui.main.media.model;

import java.io.Serializable;

/**
 * 本地媒体（照片、视频、音频）的基础信息
 * volume 为 -1 表示未设置过音量（预览时不改变播放器音量）
 */
public class MediaBean implements Serializable {
    private String originalFilePath;//原始文件路径
    private String origId;
    private String type;//文件类型（后缀）
    /**
     * Kept as decimal text; PickMediaHelper stores the taken time here, or, when there is none,
     * the modification time in seconds multiplied by 1000.
     */
    private String mediaTakeTime;//拍摄/添加时间，毫秒
    private boolean selected;
    private String text;//文字说明
    private String mainContent;
    private String state;
    /**
     * -1 means unset; any later value from setVolume replaces it, and nothing here limits its
     * range.
     */
    private int volume = -1;
    /**
     * Defaults to 0, which means trimming starts at the very beginning of the media.
     */
    private long startTime;//裁剪开始时间，毫秒

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    public String getOrigId() {
        return origId;
    }

    public void setOrigId(String origId) {
        this.origId = origId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediaTakeTime() {
        return mediaTakeTime;
    }

    public void setMediaTakeTime(String mediaTakeTime) {
        this.mediaTakeTime = mediaTakeTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMainContent() {
        return mainContent;
    }

    public void setMainContent(String mainContent) {
        this.mainContent = mainContent;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}

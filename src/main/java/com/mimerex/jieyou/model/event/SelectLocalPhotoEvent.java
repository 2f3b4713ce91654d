/*
 * Carries a file path fixed at construction, plus an optional MediaBean and AdjustParam that the
 * sender may attach through setters.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.AdjustParam;
import com.mimerex.jieyou.model.databean.BaseEvent;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;

/**
 * 选择从手机相册中的图片返回的事件
 */
public class SelectLocalPhotoEvent extends BaseEvent {

    /**
     * Stays null unless setMediaBean is called, so readers must handle a path-only event.
     */
    private MediaBean mediaBean;
    /**
     * Has no setter, so the path given to the constructor is the only one the event ever holds.
     */
    private String filePath;

    /**
     * Stays null unless setAdjustParam is called.
     */
    private AdjustParam adjustParam;

    public SelectLocalPhotoEvent(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public AdjustParam getAdjustParam() {
        return adjustParam;
    }

    public void setAdjustParam(AdjustParam adjustParam) {
        this.adjustParam = adjustParam;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public void setMediaBean(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }
}

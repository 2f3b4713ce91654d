/*
 * Carries a MediaBean, an int type and a removePosition, all filled through setters on a
 * no-argument instance.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;

public class SelectPhotoEvent extends BaseEvent {

    /**
     * Stored as photoBean but exposed through getMediaBean and setMediaBean.
     */
    private MediaBean photoBean;
    /**
     * Defaults to 0, so an event whose type is never set reads as the 0 case listed beside it.
     */
    private int type;  //0 拍照  1 返回图片
    /**
     * Defaults to 0 when unset, the same as a real first index.
     */
    private int removePosition;

    public MediaBean getMediaBean() {
        return photoBean;
    }

    public void setMediaBean(MediaBean photoBean) {
        this.photoBean = photoBean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRemovePosition() {
        return removePosition;
    }

    public void setRemovePosition(int removePosition) {
        this.removePosition = removePosition;
    }
}

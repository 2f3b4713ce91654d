/*
 * Wraps one MediaBean, stored as given by the constructor and replaceable through the setter, with
 * no null check on either path.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.ui.main.media.model.MediaBean;

public class ChooseBusinessLicenseEvent {
    private MediaBean mediaBean;

    public ChooseBusinessLicenseEvent(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public void setMediaBean(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }
}

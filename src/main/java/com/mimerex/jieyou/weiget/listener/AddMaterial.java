/*
 * Callback that receives one MediaBean chosen to be added as material.
 */
package com.mimerex.jieyou.weiget.listener;

import com.mimerex.jieyou.ui.main.media.model.MediaBean;

public interface AddMaterial {
    void addMaterial(MediaBean mediaBean);
}

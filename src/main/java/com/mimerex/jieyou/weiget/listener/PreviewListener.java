/*
 * Callback set for preview events: a click type, adding or swapping the main media, and a volume
 * change.
 */
package com.mimerex.jieyou.weiget.listener;

import com.mimerex.jieyou.ui.main.media.model.MediaBean;

public interface PreviewListener {
    void onClick(int type);

    void onAddMedia(MediaBean mediaBean);

    void onChangeMainContent(MediaBean mediaBean);

    void changeVolume(int volume);
}

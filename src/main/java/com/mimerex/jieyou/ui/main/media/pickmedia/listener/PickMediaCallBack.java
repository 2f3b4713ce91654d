/*
 * Receives the outcome of a media read: onStart, then onSuccess with the tab list and a type
 * string such as the three constants below, or onError.
 */
package com.mimerex.jieyou.ui.main.media.pickmedia.listener;

import com.mimerex.jieyou.ui.main.media.model.PickMediaTab;
import com.mimerex.jieyou.ui.main.media.model.PickMessage;

import java.util.ArrayList;

public interface PickMediaCallBack {

    String PICK_MEDIA_PHOTO = "photo";
    String PICK_MEDIA_VIDEO = "video";
    String PICK_MEDIA_AUDIO = "audio";

    void onStart();

    void onSuccess(ArrayList<PickMediaTab> pickMediaList , String type);

    void onError(PickMessage pickMessage);
}

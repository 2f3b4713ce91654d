/*
 * readMedia loads media. getAllData returns lists keyed by string, and getChildPathList returns
 * one list by position.
 */
package com.mimerex.jieyou.ui.main.media.pickmedia.listener;

import com.mimerex.jieyou.ui.main.media.model.MediaBean;

import java.util.ArrayList;
import java.util.HashMap;

public interface PickMedia<T extends MediaBean> {

    public HashMap<String, ArrayList<T>> getAllData();

    ArrayList<T> getChildPathList(int position);

    void readMedia();
}

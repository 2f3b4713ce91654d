/*
 * Passes each picker event (start, success with tabs and a path, or error) straight to the
 * callback given at construction, on whichever thread invoked it, and keeps no state of its own.
 */
package com.mimerex.jieyou.ui.main.media.pickmedia;

import com.mimerex.jieyou.ui.main.media.model.PickMediaTab;
import com.mimerex.jieyou.ui.main.media.model.PickMessage;
import com.mimerex.jieyou.ui.main.media.pickmedia.listener.PickMediaCallBack;

import java.util.ArrayList;

public class PickMediaHandler implements PickMediaCallBack {
    public static final int SCAN_OK = 1;
    public static final int SCAN_ERROR = 2;
    /**
     * Must not be null: every method calls it without a check.
     */
    private PickMediaCallBack mCallback;


    public PickMediaHandler(PickMediaCallBack callBack) {
        this.mCallback = callBack;
    }




    @Override
    public void onStart() {
       mCallback.onStart();

    }

    @Override
    public void onSuccess(ArrayList<PickMediaTab> listTab, String path) {
        mCallback.onSuccess(listTab,path);

    }

    @Override
    public void onError(PickMessage pickMessage) {
        mCallback.onError(pickMessage);
    }
}

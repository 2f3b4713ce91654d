/*
 * Base class for media pickers that checks storage permissions before reading media and reports
 * back through a callback. The constructor wraps the caller's callback in a PickMediaHandler and
 * takes the shared ExecutorUtil. start() runs onStart, which notifies the callback, then on a
 * worker thread requests external storage read and write permission and calls readMedia once it is
 * granted. onSuccess and onError post to the UI thread before forwarding to the handler.
 */
package com.mimerex.jieyou.ui.main.media.pickmedia;

import android.Manifest;
import android.content.Context;

import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.PickMediaTab;
import com.mimerex.jieyou.ui.main.media.model.PickMessage;
import com.mimerex.jieyou.ui.main.media.pickmedia.listener.PickMedia;
import com.mimerex.jieyou.ui.main.media.pickmedia.listener.PickMediaCallBack;
import com.mimerex.jieyou.utils.PermissionsUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;

import java.util.ArrayList;

/**
 * 获取信息的基类
 */

public abstract class BasePickMedia<T extends MediaBean> implements PickMedia<T>,PickMediaCallBack {
    protected Context mContext;
    private PickMediaHandler pickMediaHandler;
    protected ExecutorUtil executorUtil;
    public BasePickMedia(Context c, PickMediaCallBack callBack) {
        mContext = c;
        pickMediaHandler = new PickMediaHandler(callBack);
        executorUtil=ExecutorUtil.getInstance();
    }






    /**
     * 开始
     */
    public void start() {
        onStart();
    }



    @Override
    public void onStart() {
        // Runs on the caller's thread before the worker task is queued, so the callback sees the
        // start before any result.
        pickMediaHandler.onStart();
        executorUtil.runWorker(new Runnable() {
            @Override
            public void run() {

                String[] strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                // mContext must be a BaseActivity, otherwise this cast throws on the worker
                // thread.
                PermissionsUtils.getInstance().chekPermissions(((BaseActivity) mContext), strings, new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void passPermissions() {
                        readMedia();
                    }

                    @Override
                    public void forbitPermissions() {
                        // On denial only a toast is shown; neither onSuccess nor onError reaches
                        // the callback.
                        ToastAlone.showToast(mContext, "必须允许读写，否则不能选择,请手动打开权限");
                    }
                });
            }
        });
    }

    @Override
    public void onSuccess(final ArrayList<PickMediaTab> listTab, final String path) {
        executorUtil.runUI(new Runnable() {
            @Override
            public void run() {
                pickMediaHandler.onSuccess(listTab,path);
            }
        });

    }

    @Override
    public void onError(final PickMessage pickMessage) {
        executorUtil.runUI(new Runnable() {
            @Override
            public void run() {
                pickMediaHandler.onError(pickMessage);
            }
        });

    }
}

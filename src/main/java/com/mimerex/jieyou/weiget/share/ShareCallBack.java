/*
 * Result callbacks from a share; both share builders implement them.
 */
package com.mimerex.jieyou.weiget.share;

public interface ShareCallBack {
    void onShareCancel();//取消分享

    void onShareComplete();//完成分享

    void onShareError();//分享失败
}

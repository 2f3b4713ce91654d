/*
 * Starts shares through the Umeng ShareAction API and routes every outcome through one static
 * UMShareListener to whichever ShareCallBack was set last. shareURL turns a ShareEntity into a web
 * card for WEIXIN (type 2) or WEIXIN_CIRCLE (type 3). shareImage sends a bitmap to the given
 * platform. Rejected input is reported through onShareError before any share starts. The callback
 * is static and shared by all callers, so each setCallBack replaces the previous receiver.
 */
package com.mimerex.jieyou.weiget.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 通过友盟分享，结果回调给最后设置的 ShareCallBack
 * 网页分享的类型：2 微信好友，3 微信朋友圈（只配置了微信平台）
 */
public class ShareType {

    public static final int TYPE_WEIXIN = 2;
    public static final int TYPE_WEIXIN_CIRCLE = 3;

    /**
     * While null, results are dropped; every listener branch and error path checks for it.
     */
    private static ShareCallBack shareCallBack;

    private static final UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (shareCallBack != null) {
                shareCallBack.onShareComplete();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (shareCallBack != null) {
                shareCallBack.onShareError();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (shareCallBack != null) {
                shareCallBack.onShareCancel();
            }
        }
    };

    public static void setCallBack(ShareCallBack callBack) {
        shareCallBack = callBack;
    }

    /**
     * 分享网页链接
     *
     * @param platformType 2 微信好友，3 微信朋友圈；其它类型没有对应的平台，回调分享失败
     */
    public static void shareURL(Activity activity, int platformType, ShareEntity shareEntity) {
        SHARE_MEDIA platform;
        switch (platformType) {
            case TYPE_WEIXIN:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case TYPE_WEIXIN_CIRCLE:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            default:
                platform = null;
                break;
        }
        // Unknown type codes, a null entity or an empty link report an error. For example, type 1
        // maps to no platform and nothing is shared.
        if (platform == null || shareEntity == null || TextUtils.isEmpty(shareEntity.getShareUrl())) {
            if (shareCallBack != null) {
                shareCallBack.onShareError();
            }
            return;
        }
        UMWeb web = new UMWeb(shareEntity.getShareUrl());
        web.setTitle(shareEntity.getShareTitle());
        web.setDescription(shareEntity.getShareContent());
        if (!TextUtils.isEmpty(shareEntity.getShareImgUrl())) {
            web.setThumb(new UMImage(activity, shareEntity.getShareImgUrl()));
        } else {
            // 没有缩略图时用应用图标
            web.setThumb(new UMImage(activity, activity.getApplicationInfo().icon));
        }
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * 分享图片
     */
    public static void shareImage(Activity activity, SHARE_MEDIA platform, Bitmap bitmap) {
        // A null or recycled bitmap is reported as an error instead of being passed on.
        if (bitmap == null || bitmap.isRecycled()) {
            if (shareCallBack != null) {
                shareCallBack.onShareError();
            }
            return;
        }
        UMImage image = new UMImage(activity, bitmap);
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(image)
                .setCallback(umShareListener)
                .share();
    }
}

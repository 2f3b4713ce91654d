package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's SHARE_MEDIA: share target platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, SINA
}

/*
 * Mutable holder for a web page share: title, description, link and thumbnail URL.
 * ShareType.shareURL reports an error when the link is empty and uses the app icon when the
 * thumbnail URL is empty.
 */
package com.mimerex.jieyou.weiget.share;

/**
 * 分享网页链接的内容
 */
public class ShareEntity {
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImgUrl;//缩略图地址

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }
}

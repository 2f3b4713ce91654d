/*
 * Describes one advertisement parsed from the adsMediaJson string of a feed entry: an image, an
 * optional video and title, and a link with a type that says how to open it. linkType and
 * adsBlogType are ints, unlike most codes in these beans, so they read as 0 when never set, and 0
 * matches neither described case.
 */
package com.mimerex.jieyou.model.databean;

/**
 * 广告内容，由 adsMediaJson 解析而来
 */
public class AdMediaJsonBean extends BaseBean {

    private String pic;//图片地址
    private String link;
    private int linkType;//2 在 WebView 中打开 link
    private int adsBlogType;//1 视频广告
    private String adsVideo;//视频地址
    private String adsTitle;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getAdsBlogType() {
        return adsBlogType;
    }

    public void setAdsBlogType(int adsBlogType) {
        this.adsBlogType = adsBlogType;
    }

    public String getAdsVideo() {
        return adsVideo;
    }

    public void setAdsVideo(String adsVideo) {
        this.adsVideo = adsVideo;
    }

    public String getAdsTitle() {
        return adsTitle;
    }

    public void setAdsTitle(String adsTitle) {
        this.adsTitle = adsTitle;
    }
}

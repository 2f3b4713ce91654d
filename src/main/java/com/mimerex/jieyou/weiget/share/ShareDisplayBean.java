/*
 * Mutable holder for one share panel item: the imgid icon id, a title and an int type, with plain
 * getters and setters and no validation.
 */
package com.mimerex.jieyou.weiget.share;

/**
 * 分享面板中的一项：图标、名称、分享类型
 */
public class ShareDisplayBean {
    private int imgid;
    private String title;
    private int type;

    public int getImgid() {
        return imgid;
    }

    public void setImgid(int imgid) {
        this.imgid = imgid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Describes one piece of video frame content: an optional ElementBean, its text and type, a
 * drawable, a local path and url, and numeric duration, colour resource, count and start position.
 * Accessors only store and return values, so nothing checks that the fields agree with one
 * another, and each field reads as null or zero until it is set.
 */
package com.mimerex.jieyou.ui.main.media.model;

import android.graphics.drawable.Drawable;

import com.mimerex.jieyou.model.databean.ElementBean;

public class VideoFrameBean {
    private ElementBean elementBean;
    private String elementTxt;
    private String elementType;
    /**
     * Held by reference, so the drawable and whatever it points to stay reachable for as long as
     * this bean does.
     */
    private Drawable drawable;
    private String moduleSubMode1;
    private String path;
    private String url;
    /**
     * Unset numeric fields read as zero, so a zero duration, count or start position cannot be
     * told apart from one never assigned.
     */
    private float duration;
    private int colorRes;
    private int count;
    private int startPosition;

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ElementBean getElementBean() {
        return elementBean;
    }

    public void setElementBean(ElementBean elementBean) {
        this.elementBean = elementBean;
    }

    public String getElementTxt() {
        return elementTxt;
    }

    public void setElementTxt(String elementTxt) {
        this.elementTxt = elementTxt;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getModuleSubMode1() {
        return moduleSubMode1;
    }

    public void setModuleSubMode1(String moduleSubMode1) {
        this.moduleSubMode1 = moduleSubMode1;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Describes one item from an element library as a MediaBean extended with a film element id and
 * name, media type, width, height, order id and length. Every value is stored as a String and
 * passed through its getter and setter unchanged, with no parsing or checks.
 */
package com.mimerex.jieyou.ui.main.media.model;

public class ElementLibTypeContentBean extends MediaBean {
    private String filmElementId;
    private String filmElementName;
    private String mediaType;
    /**
     * Width, height and length are strings, so callers must parse them before doing arithmetic; an
     * unset value reads back as null.
     */
    private String mediaWidth;
    private String mediaHeight;
    private String orderId;
    private String mediaLength;

    public String getFilmElementId() {
        return filmElementId;
    }

    public void setFilmElementId(String filmElementId) {
        this.filmElementId = filmElementId;
    }

    public String getFilmElementName() {
        return filmElementName;
    }

    public void setFilmElementName(String filmElementName) {
        this.filmElementName = filmElementName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(String mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public String getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(String mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMediaLength() {
        return mediaLength;
    }

    public void setMediaLength(String mediaLength) {
        this.mediaLength = mediaLength;
    }
}

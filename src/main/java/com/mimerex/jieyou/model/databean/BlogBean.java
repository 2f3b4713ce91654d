/*
 * Serializable bean for one blog post. It holds the post and author ids, a description, an integer
 * type, media kept as a JSON string, an external link and a product name. It also holds send and
 * receive addresses, each stored in raw and display form, plus a transport type and name. Every
 * property is a private field with a plain getter and setter that neither checks nor converts, so
 * each value, null included, is stored exactly as given.
 */
package com.mimerex.jieyou.model.databean;

public class BlogBean extends BaseBean {

    private String blogId;
    private String userId;
    private String blogDescription;
    /**
     * A primitive int, so an unset type reads as 0 rather than null.
     */
    private int blogType;
    /**
     * Kept as raw text: nothing in this class parses or validates it, so readers must decode it
     * themselves.
     */
    private String blogMediaJson;
    private String extLink;
    private String productName;
    /**
     * Each address has a separate display string, and setting one never updates the other, so
     * callers must keep the pair in step.
     */
    private String receiveAddress;
    private String receiveAddressDisplay;
    private String sendAddress;
    private String sendAddressDisplay;
    private String transportType;
    private String transportName;
    private int viewCount;//浏览次数（服务器返回）
    private String updateTime;//发布时间 yyyy-MM-dd HH:mm:ss（服务器返回）

    public String getBlogDescription() {
        return blogDescription;
    }

    public void setBlogDescription(String blogDescription) {
        this.blogDescription = blogDescription;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getBlogMediaJson() {
        return blogMediaJson;
    }

    public void setBlogMediaJson(String blogMediaJson) {
        this.blogMediaJson = blogMediaJson;
    }

    public int getBlogType() {
        return blogType;
    }

    public void setBlogType(int blogType) {
        this.blogType = blogType;
    }

    public String getExtLink() {
        return extLink;
    }

    public void setExtLink(String extLink) {
        this.extLink = extLink;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public void setReceiveAddress(String receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    public String getReceiveAddressDisplay() {
        return receiveAddressDisplay;
    }

    public void setReceiveAddressDisplay(String receiveAddressDisplay) {
        this.receiveAddressDisplay = receiveAddressDisplay;
    }

    public String getSendAddress() {
        return sendAddress;
    }

    public void setSendAddress(String sendAddress) {
        this.sendAddress = sendAddress;
    }

    public String getSendAddressDisplay() {
        return sendAddressDisplay;
    }

    public void setSendAddressDisplay(String sendAddressDisplay) {
        this.sendAddressDisplay = sendAddressDisplay;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getTransportName() {
        return transportName;
    }

    public void setTransportName(String transportName) {
        this.transportName = transportName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns 0 when no value was ever set, since the field is a primitive.
     */
    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

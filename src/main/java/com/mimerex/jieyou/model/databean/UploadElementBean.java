/*
 * Describes one image or video attached to a post, as stored in the post's blogMediaJson. All
 * values, including width, height, size and length, are strings, so any layout or duration math
 * must parse them first. It must also allow for null, since length is present only for videos.
 */
package com.mimerex.jieyou.model.databean;

/**
 * 帖子的一个媒体（图片/视频），存于帖子的 blogMediaJson
 */
public class UploadElementBean extends BaseBean {

    private String id;//素材 id（32位）
    private String type;//image / video
    private String width;
    private String height;
    private String suffix;
    private String size;
    /**
     * The media file's checksum, stored as given; nothing here computes or verifies it.
     */
    private String md5;
    private String length;//视频时长（秒），仅视频有

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}

/*
 * Represents one comment on a post, identified by commentId and tied to its post by blogId. It
 * records who wrote it and, for replies, who was answered. Both ids and display names are stored,
 * so a reply line can name both users without looking them up.
 */
package com.mimerex.jieyou.model.databean;

/**
 * 帖子的一条评论（toUserId、toUserName 为空时是直接评论帖子）
 */
public class BlogCommentEntityBean extends BaseBean {

    private String commentId;
    private String blogId;
    private String fromUserId;
    private String fromUserName;
    /**
     * toUserId and toUserName should be set or cleared together, because the class comment's test
     * for a direct comment looks at both being empty.
     */
    private String toUserId;
    private String toUserName;
    private String commentContent;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
}

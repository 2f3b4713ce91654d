/*
 * An event-bus message identifying, by blogId, the one post that changed, so listeners can find
 * that entry in the my-posts list.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 我的发布：某条帖子有变化（如被删除）
 */
public class RefreshMyPublishEvent extends BaseEvent {

    private String blogId;

    public RefreshMyPublishEvent(String blogId) {
        this.blogId = blogId;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }
}

/*
 * Carries a blog type chosen at construction, with a setter for changing it afterwards.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

public class FireBlogEvent extends BaseEvent {

    private int blogType = -1;  //0 图文   1 视频

    /**
     * The only constructor always assigns blogType, so the -1 initializer is never what a caller
     * reads.
     */
    public FireBlogEvent(int blogType) {
        this.blogType = blogType;
    }

    public int getBlogType() {
        return blogType;
    }

    public void setBlogType(int blogType) {
        this.blogType = blogType;
    }

}

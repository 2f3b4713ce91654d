/*
 * Carries one page of friends' posts: paging numbers plus a list of entries, each bundling a post,
 * its author and its comments. An entry can instead be an advertisement, marked by a non-empty
 * adsId, whose content arrives as a JSON string meant for AdMediaJsonBean rather than as a parsed
 * object. Callers tell the two kinds apart by adsId and parse adsMediaJson themselves.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;
import com.mimerex.jieyou.model.databean.BlogBean;
import com.mimerex.jieyou.model.databean.BlogCommentEntityBean;

import java.util.List;

/**
 * 好友的帖子（油圈）分页，其中可夹带广告（myFriendsBlogs）
 */
public class GetMyFriendBlogsBean extends BaseBean {

    private int currentPage;//当前页，从1开始
    private int size;
    private int total;
    /**
     * No default is assigned, so the list stays null until set and must be null-checked before
     * iterating.
     */
    private List<BlogCommentsBean> blogComments;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<BlogCommentsBean> getBlogComments() {
        return blogComments;
    }

    public void setBlogComments(List<BlogCommentsBean> blogComments) {
        this.blogComments = blogComments;
    }

    /**
     * adsId 不为空时是一条广告
     */
    public static class BlogCommentsBean extends BaseBean {

        private BlogBean blogEntity;
        /**
         * The author uses BlogsDetailBean's nested user type, so the same user model serves both
         * this feed and the post detail response.
         */
        private BlogsDetailBean.UserEntityBean userEntity;
        /**
         * Comments listed under this post, each a BlogCommentEntityBean; also null until set.
         */
        private List<BlogCommentEntityBean> blogCommentEntities;
        private String adsId;
        private String adsMediaJson;//AdMediaJsonBean 的 Json

        public BlogBean getBlogEntity() {
            return blogEntity;
        }

        public void setBlogEntity(BlogBean blogEntity) {
            this.blogEntity = blogEntity;
        }

        public BlogsDetailBean.UserEntityBean getUserEntity() {
            return userEntity;
        }

        public void setUserEntity(BlogsDetailBean.UserEntityBean userEntity) {
            this.userEntity = userEntity;
        }

        public List<BlogCommentEntityBean> getBlogCommentEntities() {
            return blogCommentEntities;
        }

        public void setBlogCommentEntities(List<BlogCommentEntityBean> blogCommentEntities) {
            this.blogCommentEntities = blogCommentEntities;
        }

        public String getAdsId() {
            return adsId;
        }

        public void setAdsId(String adsId) {
            this.adsId = adsId;
        }

        /**
         * Returns the raw JSON text; nothing here parses or caches it, so each use has to
         * deserialize it again.
         */
        public String getAdsMediaJson() {
            return adsMediaJson;
        }

        public void setAdsMediaJson(String adsMediaJson) {
            this.adsMediaJson = adsMediaJson;
        }

    }
}

/*
 * Carries one page of posts for the endpoints named in its comment. It has the same paging fields
 * as GetMyFriendBlogsBean, but its entries can only be posts, because no ad fields exist here.
 * Each entry holds the post, its author in BlogsDetailBean's user type and its comments, and every
 * list stays null until set because no defaults are assigned.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;
import com.mimerex.jieyou.model.databean.BlogBean;
import com.mimerex.jieyou.model.databean.BlogCommentEntityBean;

import java.util.List;

/**
 * 帖子分页（getUserBlogs、getMyBlogs、myFavoriteBlogs、findBlogsByTypeAndKey）
 */
public class GetUserBlogsBean extends BaseBean {

    private int currentPage;//当前页，从1开始
    private int size;
    private int total;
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
     * Same shape as the nested type in GetMyFriendBlogsBean minus adsId and adsMediaJson; the two
     * are separate classes, so one cannot be passed where the other is expected.
     */
    public static class BlogCommentsBean extends BaseBean {

        private BlogBean blogEntity;
        private BlogsDetailBean.UserEntityBean userEntity;
        private List<BlogCommentEntityBean> blogCommentEntities;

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

    }
}

/*
 * Response bean for a page of posts plus ads. It holds paging counters, a list of post-and-author
 * pairs, and a list of ad entries whose media is kept as a JSON string. Each list item reuses
 * BlogBean and BlogsDetailBean.UserEntityBean, the same types as the detail response.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;
import com.mimerex.jieyou.model.databean.BlogBean;

import java.util.List;

/**
 * 按类型/条件查询的帖子分页及广告（findBlogsByType、find*BlogsByCondition）
 */
public class FindBlogByTypeBean extends BaseBean {

    private int currentPage;//当前页，从1开始
    private int size;
    private int total;
    /**
     * Both lists are null until set, so check them before iterating.
     */
    private List<BlogCommentsBean> blogComments;
    private List<AdsEntitysDTO> adsEntitys;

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

    public List<AdsEntitysDTO> getAdsEntitys() {
        return adsEntitys;
    }

    public void setAdsEntitys(List<AdsEntitysDTO> adsEntitys) {
        this.adsEntitys = adsEntitys;
    }

    /**
     * Each item pairs one post with its author.
     */
    public static class BlogCommentsBean extends BaseBean {

        private BlogBean blogEntity;
        private BlogsDetailBean.UserEntityBean userEntity;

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

    }

    /**
     * Ad entry; only its media JSON is modeled here.
     */
    public static class AdsEntitysDTO extends BaseBean {

        /**
         * Plain JSON text, not a parsed object; it must be parsed separately, e.g. with
         * JsonUtils.fromJson.
         */
        private String adsMediaJson;//AdMediaJsonBean 的 Json

        public String getAdsMediaJson() {
            return adsMediaJson;
        }

        public void setAdsMediaJson(String adsMediaJson) {
            this.adsMediaJson = adsMediaJson;
        }
    }
}

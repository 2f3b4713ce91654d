/*
 * Response bean for a post's detail: the post itself, its author as the nested UserEntityBean, and
 * whether the current user has favorited it. FindBlogByTypeBean reuses the nested author type for
 * its list items.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;
import com.mimerex.jieyou.model.databean.BlogBean;

/**
 * 帖子详情（blogDetailById）
 */
public class BlogsDetailBean extends BaseBean {

    private BlogBean blogEntity;
    private UserEntityBean userEntity;
    private boolean isFavorite;//当前用户是否已收藏

    public BlogBean getBlogEntity() {
        return blogEntity;
    }

    public void setBlogEntity(BlogBean blogEntity) {
        this.blogEntity = blogEntity;
    }

    /**
     * Has no setter, unlike the other fields; it is false until a value is assigned.
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    public UserEntityBean getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntityBean userEntity) {
        this.userEntity = userEntity;
    }

    /**
     * 发帖用户
     */
    public static class UserEntityBean extends BaseBean {

        private String userId;
        private String nickName;
        private String updateTime;//头像地址的缓存标识
        private String signature;
        /**
         * Held as a String, so checks compare text such as "1" rather than numbers; null is
         * possible until set.
         */
        private String enterpriseAuth;//0 未认证/审核中 1 已认证 2 认证失败
        private String enterpriseName;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getEnterpriseAuth() {
            return enterpriseAuth;
        }

        public void setEnterpriseAuth(String enterpriseAuth) {
            this.enterpriseAuth = enterpriseAuth;
        }

        public String getEnterpriseName() {
            return enterpriseName;
        }

        public void setEnterpriseName(String enterpriseName) {
            this.enterpriseName = enterpriseName;
        }
    }
}

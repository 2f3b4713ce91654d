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

    public static class BlogCommentsBean extends BaseBean {

        private BlogBean blogEntity;
        private UserEntityBean userEntity;
        private List<BlogCommentEntityBean> blogCommentEntities;

        public BlogBean getBlogEntity() {
            return blogEntity;
        }

        public void setBlogEntity(BlogBean blogEntity) {
            this.blogEntity = blogEntity;
        }

        public UserEntityBean getUserEntity() {
            return userEntity;
        }

        public void setUserEntity(UserEntityBean userEntity) {
            this.userEntity = userEntity;
        }

        public List<BlogCommentEntityBean> getBlogCommentEntities() {
            return blogCommentEntities;
        }

        public void setBlogCommentEntities(List<BlogCommentEntityBean> blogCommentEntities) {
            this.blogCommentEntities = blogCommentEntities;
        }

        /**
         * 发帖用户
         */
        public static class UserEntityBean extends BaseBean {

            private String userId;
            private String nickName;
            private String updateTime;//头像地址的缓存标识
            private String signature;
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
}

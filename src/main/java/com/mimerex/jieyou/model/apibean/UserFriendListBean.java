/*
 * Holds the friend list as a single list of records with no paging fields, unlike the blacklist
 * bean. Each record carries an id, nickname and update time plus three string flags: follow state,
 * whether to show a red dot, and whether the friend is starred.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

import java.util.List;

/**
 * 好友列表（userFriendList）
 */
public class UserFriendListBean extends BaseBean {

    /**
     * Null until set; with no paging fields, the whole list arrives in one object.
     */
    private List<RecordsDTO> records;

    public List<RecordsDTO> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsDTO> records) {
        this.records = records;
    }

    public static class RecordsDTO extends BaseBean {

        private String userId;
        private String nickName;
        private String updateTime;
        private String follow;//空或0 无 1 他关注我 2 我关注他 3 互相关注
        /**
         * Stored as a String, so checks compare against "1"; no other value is described.
         */
        private String red;//1 显示红点
        private String star;//1 星标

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

        public String getFollow() {
            return follow;
        }

        public void setFollow(String follow) {
            this.follow = follow;
        }

        public String getRed() {
            return red;
        }

        public void setRed(String red) {
            this.red = red;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }
    }
}

/*
 * Holds one page of blocked users: the page number, size, total and the records on that page, each
 * with an id, nickname and update time. Its page field is named current, unlike currentPage in the
 * post paging beans, so shared paging code cannot read both by the same name.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

import java.util.List;

/**
 * 黑名单分页（userBlacklist）
 */
public class UserBlacklistBean extends BaseBean {

    private int current;//当前页，从1开始
    private int size;
    private int total;
    /**
     * Null until set; no empty list is created here.
     */
    private List<RecordsDTO> records;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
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

    public List<RecordsDTO> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsDTO> records) {
        this.records = records;
    }

    /**
     * Separate from UserFriendListBean.RecordsDTO despite the same simple name; this one lacks
     * follow, red and star.
     */
    public static class RecordsDTO extends BaseBean {

        private String userId;
        private String nickName;
        private String updateTime;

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
    }
}

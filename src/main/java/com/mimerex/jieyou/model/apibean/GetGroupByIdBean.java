/*
 * Response bean for one group: its id, name, owner's user id and member list. Each member carries
 * an id, a nickname and an update time, all as mutable strings.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

import java.util.List;

/**
 * 群聊信息及成员（getGroupById）
 */
public class GetGroupByIdBean extends BaseBean {

    private String id;
    private String groupName;
    /**
     * A string compared with a member's userId to tell which member is the owner.
     */
    private String masterUserId;//群主
    /**
     * Null until set, so check it before iterating.
     */
    private List<UserEntityListDTO> userEntityList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMasterUserId() {
        return masterUserId;
    }

    public void setMasterUserId(String masterUserId) {
        this.masterUserId = masterUserId;
    }

    public List<UserEntityListDTO> getUserEntityList() {
        return userEntityList;
    }

    public void setUserEntityList(List<UserEntityListDTO> userEntityList) {
        this.userEntityList = userEntityList;
    }

    /**
     * Member entry with the same three fields as the user in FindUserByMobileBean, but without the
     * follow relation.
     */
    public static class UserEntityListDTO extends BaseBean {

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

/*
 * Response bean for creating a group: the new group's id and name, both mutable strings.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

/**
 * 创建群聊（createGroup）
 */
public class CreateGroupBean extends BaseBean {

    private String id;//群 id，即融云群聊的 targetId
    private String groupName;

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
}

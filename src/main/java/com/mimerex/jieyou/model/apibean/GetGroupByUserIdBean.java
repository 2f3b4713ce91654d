/*
 * Holds one group chat that a user belongs to as two plain strings, an id and a display name,
 * which are set and read through accessors with no checks.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

/**
 * 用户所在的群聊（getGroupByUserId 列表的一项）
 */
public class GetGroupByUserIdBean extends BaseBean {

    private String id;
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

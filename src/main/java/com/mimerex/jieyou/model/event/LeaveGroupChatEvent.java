/*
 * An event-bus message carrying the id of the group chat being left; the constructor stores the id
 * unchecked, null included.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 退出群聊
 */
public class LeaveGroupChatEvent extends BaseEvent {

    private String groupId;

    public LeaveGroupChatEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}

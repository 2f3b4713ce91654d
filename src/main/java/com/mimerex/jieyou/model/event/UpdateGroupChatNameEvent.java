/*
 * Carries the new group chat name, set by the constructor and replaceable through the setter.
 */
package com.mimerex.jieyou.model.event;

/**
 * 更新群聊名称
 */
public class UpdateGroupChatNameEvent {
    private String groupChatName;

    public UpdateGroupChatNameEvent(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }
}

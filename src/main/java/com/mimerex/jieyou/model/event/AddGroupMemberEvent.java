package com.mimerex.jieyou.model.event;

/**
 * 添加群聊人员列表事件通知
 */
public class AddGroupMemberEvent {
}

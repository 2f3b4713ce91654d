/*
 * Carries a friend's changed remark over the event bus; it holds no user id, and remark is null
 * until setRemark is called.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 好友备注变更
 */
public class UserInfoWithRelaionshipEvent extends BaseEvent {

    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

/*
 * Extends BaseEvent with one flag that tells a login-success update apart from a plain account
 * refresh.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 包含登录、刷新账号信息的事件
 */
public class UpdateUserAccountInfoEvent extends BaseEvent {

    private boolean isLoginSuccess = false; // 是否是登录成功的事件

    /**
     * The constructor always sets the flag, so the false initializer only matters if the field is
     * read before the constructor finishes.
     */
    public UpdateUserAccountInfoEvent(boolean isLoginSuccess) {
        this.isLoginSuccess = isLoginSuccess;
    }

    public boolean isLoginSuccess() {
        return isLoginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        isLoginSuccess = loginSuccess;
    }
}

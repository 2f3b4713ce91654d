/*
 * Signals the server's not-logged-in result over the event bus, carrying the server's message text
 * exactly as given to the constructor.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 未登录或在其他设备登录（服务器返回 code == -100）
 */
public class OtherDeviceLoginEvent extends BaseEvent {

    /**
     * 服务器返回的提示
     */
    private String msg;

    public OtherDeviceLoginEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

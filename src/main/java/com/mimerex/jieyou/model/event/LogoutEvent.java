package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 退出登录<br>
 * 登录<br>
 * 小二的token过期<br>
 */
public class LogoutEvent extends BaseEvent {

}

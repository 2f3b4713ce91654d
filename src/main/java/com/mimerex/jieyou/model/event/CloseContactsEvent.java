package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 *启动微信时，关闭通讯录
 */
public class CloseContactsEvent extends BaseEvent {
}

package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 关闭投票和报修界面事件
 */
public class CloseBuildEvent extends BaseEvent {
}

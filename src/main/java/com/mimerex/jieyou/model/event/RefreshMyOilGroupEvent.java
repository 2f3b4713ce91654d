package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 刷新我的朋友圈界面列表
 */
public class RefreshMyOilGroupEvent extends BaseEvent {

}

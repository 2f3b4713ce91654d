package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 刷新分圈界面列表（来自选择界面）
 */
public class RefreshBlogEvent extends BaseEvent {

}

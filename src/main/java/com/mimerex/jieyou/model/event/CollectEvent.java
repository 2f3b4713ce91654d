package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 收藏成功<br>
 * 取消收藏
 */
public class CollectEvent extends BaseEvent {

}

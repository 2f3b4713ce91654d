package com.mimerex.jieyou.model.databean;

/**
 * EventBus 事件的父类
 */
public class BaseEvent {
}

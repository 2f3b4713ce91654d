/*
 * An event-bus message carrying description text to the publishing screen; the constructor stores
 * the text unchecked, null included.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 发布页的描述输入：把已输入的描述文字交给发布 Activity 的大输入框
 */
public class InputDesEvent extends BaseEvent {

    private String text;

    public InputDesEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * An event-bus message carrying the new preference code, using the same string codes as
 * GetUserInfoBean's preference field; the value is stored unchecked.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 偏好设置变更（A-1 供应 A-2 需求 B-3 找车 B-4 找货）
 */
public class UpdatePreferenceEvent extends BaseEvent {

    private String preference;

    public UpdatePreferenceEvent(String preference) {
        this.preference = preference;
    }

    public String getPreference() {
        return preference;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }
}

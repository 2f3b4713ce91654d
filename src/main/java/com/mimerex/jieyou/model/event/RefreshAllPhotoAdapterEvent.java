/*
 * Carries one removePosition index, given at construction and changeable through the setter.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

public class RefreshAllPhotoAdapterEvent extends BaseEvent{


    /**
     * No range check is made, so a negative or out-of-range index reaches the reader unchanged.
     */
    private int removePosition;

    public RefreshAllPhotoAdapterEvent(int removePosition) {
        this.removePosition = removePosition;
    }

    public int getRemovePosition() {
        return removePosition;
    }

    public void setRemovePosition(int removePosition) {
        this.removePosition = removePosition;
    }
}

/*
 * Carries a single take mode value on top of BaseEvent; it stays -1 until setTakeMode is called.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

public class RecordSelectedTabEvent extends BaseEvent {

    private int takeMode = -1;

    public int getTakeMode() {
        return takeMode;
    }

    public void setTakeMode(int takeMode) {
        this.takeMode = takeMode;
    }

}

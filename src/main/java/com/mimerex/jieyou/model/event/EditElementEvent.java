/*
 * Pairs an ElementBean with an int position, both filled only through setters, so a fresh instance
 * has a null bean and position 0.
 */
package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;
import com.mimerex.jieyou.model.databean.ElementBean;

public class EditElementEvent extends BaseEvent {

    private ElementBean elementBean;
    /**
     * Defaults to 0 when never set, which reads the same as a real first position.
     */
    private int position;

    public ElementBean getElementBean() {
        return elementBean;
    }

    public void setElementBean(ElementBean elementBean) {
        this.elementBean = elementBean;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

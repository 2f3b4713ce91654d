/*
 * Serializable bean with one boolean, canPublish, which reads false until the setter or a
 * deserializer assigns it.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

public class CheckPostStatusBean extends BaseBean {

    /**
     * canPublish : false
     */

    private boolean canPublish;

    public boolean getCanPublish() {
        return canPublish;
    }

    public void setCanPublish(boolean canPublish) {
        this.canPublish = canPublish;
    }
}

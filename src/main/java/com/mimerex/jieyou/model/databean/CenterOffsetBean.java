/*
 * Serializable pair of string offsets, both defaulting to "0", which AdjustParam embeds and copies
 * field by field.
 */
package com.mimerex.jieyou.model.databean;

import java.io.Serializable;

public class CenterOffsetBean implements Serializable {

    public String offsetX = "0";
    public String offsetY = "0";

    @Override
    public String toString() {
        return "CenterOffsetBean{" +
                "offsetX='" + offsetX + '\'' +
                ", offsetY='" + offsetY + '\'' +
                '}';
    }

}

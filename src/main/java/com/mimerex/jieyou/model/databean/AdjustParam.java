/*
 * Holds one set of adjustment values as strings. The defaults are "0" for isAdjusted, rotateScale
 * and turnY, and "1" for zoomScale, plus a nested centre offset.
 */
package com.mimerex.jieyou.model.databean;

public class AdjustParam extends BaseBean {


    public String isAdjusted = "0";
    public String rotateScale = "0";
    public String zoomScale = "1";
    public String turnY = "0";
    public CenterOffsetBean centerOffset = new CenterOffsetBean();

    /**
     * Writes this object's values into the given target instead of building a new one and returns
     * that same target. The target is always marked adjusted ("1"), even when this object is not.
     * The offset is copied field by field, so the target keeps its own CenterOffsetBean. A null
     * target throws NullPointerException.
     */
    public AdjustParam copyAdjustParam(AdjustParam adjust){
        adjust.isAdjusted = "1";
        adjust.rotateScale = this.rotateScale;
        adjust.zoomScale = this.zoomScale;
        adjust.turnY = this.turnY;
        adjust.centerOffset.offsetX = this.centerOffset.offsetX;
        adjust.centerOffset.offsetY = this.centerOffset.offsetY;
        return adjust;
    }

    @Override
    public String toString() {
        return "AdjustParam{" +
                "isAdjusted='" + isAdjusted + '\'' +
                ", rotateScale='" + rotateScale + '\'' +
                ", zoomScale='" + zoomScale + '\'' +
                ", turnY='" + turnY + '\'' +
                ", centerOffset=" + centerOffset.toString() +
                '}';
    }

}

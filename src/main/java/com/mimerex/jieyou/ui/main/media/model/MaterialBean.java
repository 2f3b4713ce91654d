/*
 * Serializable bean for one video in the material library. Every field, including width, height
 * and duration, is kept as a String, so callers must parse the numbers themselves and handle null
 * or non-numeric text.
 */
package com.mimerex.jieyou.ui.main.media.model;

import java.io.Serializable;

/**
 * 素材库中的视频素材
 * 宽、高、时长（秒）都以文本保存
 */
public class MaterialBean implements Serializable {
    private String materialId;
    private String materialWidth;
    private String materialHeight;
    private String materialSuffix;
    /**
     * Duration in seconds, unlike the millisecond lengths kept in VideoBean and SongBean.
     */
    private String materialTimeLength;

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getMaterialWidth() {
        return materialWidth;
    }

    public void setMaterialWidth(String materialWidth) {
        this.materialWidth = materialWidth;
    }

    public String getMaterialHeight() {
        return materialHeight;
    }

    public void setMaterialHeight(String materialHeight) {
        this.materialHeight = materialHeight;
    }

    public String getMaterialSuffix() {
        return materialSuffix;
    }

    public void setMaterialSuffix(String materialSuffix) {
        this.materialSuffix = materialSuffix;
    }

    public String getMaterialTimeLength() {
        return materialTimeLength;
    }

    public void setMaterialTimeLength(String materialTimeLength) {
        this.materialTimeLength = materialTimeLength;
    }
}

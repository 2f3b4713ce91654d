/*
 * Holds preview-screen state on top of BaseBean: whether the item has been added and the path of
 * its original file.
 */
package com.mimerex.jieyou.ui.main.media.model;

import com.mimerex.jieyou.model.databean.BaseBean;

/**
 * 预览界面的数据
 */


public class PreviewData extends BaseBean {
    /**
     * Reads false until setIsAdded is called.
     */
    private boolean isAdded;
    private String orginalFilePath;
    public boolean isAdded() {
        return isAdded;
    }

    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    public String getOrginalFilePath() {
        return orginalFilePath;
    }

    public void setOrginalFilePath(String orginalFilePath) {
        this.orginalFilePath = orginalFilePath;
    }
}

/*
 * In-memory data shared by the media picker, editor and publishing steps. The two final lists are
 * handed out by reference, so callers add and remove items directly and all see the same contents.
 * The local media list can also be replaced through its setter. Nothing is persisted.
 */
package com.mimerex.jieyou.config;

import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材选择、编辑与发布之间共用的内存数据
 */
public class AppVariablesData {

    /**
     * 已选并处理好的素材（发布时上传这些）
     */
    private static final List<ElementBean> selectedElement = new ArrayList<>();

    /**
     * 已选素材的原文件路径
     */
    private static final List<String> selectBean = new ArrayList<>();

    /**
     * 预览用的本地素材列表
     */
    private static List<MediaBean> allLocalMediaBean = new ArrayList<>();

    /**
     * Returns the live list; AppBlogConfig copies it before uploading.
     */
    public static List<ElementBean> getSelectedElement() {
        return selectedElement;
    }

    public static List<String> getSelectBean() {
        return selectBean;
    }

    public static List<MediaBean> getAllLocalMediaBean() {
        return allLocalMediaBean;
    }

    public static void setAllLocalMediaBean(List<MediaBean> allLocalMediaBean) {
        AppVariablesData.allLocalMediaBean = allLocalMediaBean;
    }
}

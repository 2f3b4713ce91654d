/*
 * Pairs a directory path with the FileModel entries listed in it; getData returns the list itself,
 * not a copy, so callers fill it in place.
 */
package com.mimerex.jieyou.ui.main.media.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个目录下列出的文件
 */
public class FilesGroups {
    private String path;//目录路径
    private List<FileModel> data = new ArrayList<>();

    public FilesGroups(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public List<FileModel> getData() {
        return data;
    }
}

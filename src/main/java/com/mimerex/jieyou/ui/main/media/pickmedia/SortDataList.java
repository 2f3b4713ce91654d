/*
 * Orders items newest first by the last-modified time of the file each item names. A MediaBean is
 * located by its original file path, and any other item by its toString() value.
 */
package com.mimerex.jieyou.ui.main.media.pickmedia;

import com.mimerex.jieyou.ui.main.media.model.MediaBean;

import java.io.File;
import java.util.Comparator;

public class SortDataList<T> implements Comparator<T> {
    
    /**
     * 默认排序
     * 按文件 lastModified 最后修改时间倒序
     */
    @Override
    public int compare(T lhs, T rhs) {
        String leftTime, rightTime;
        if (lhs instanceof MediaBean && rhs instanceof MediaBean) {
            leftTime = ((MediaBean) lhs).getOriginalFilePath();
            rightTime = ((MediaBean) rhs).getOriginalFilePath();
            File f1 = new File(leftTime);
            File f2 = new File(rightTime);
            // A larger time returns -1 and sorts first. For example, times 200 and 100 give -1, so
            // the 200 file comes first. File.lastModified() gives 0 for a missing file, so missing
            // files sort last.
            if (f1.lastModified() < f2.lastModified()) {
                return 1;
            } else if (f1.lastModified() > f2.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        } else {
            // A mixed pair, where only one side is a MediaBean, also takes this branch and
            // compares the toString() values of both sides.
            leftTime = lhs.toString();
            rightTime = rhs.toString();
            File f1 = new File(leftTime);
            File f2 = new File(rightTime);
            if (f1.lastModified() < f2.lastModified()) {
                return 1;
            } else if (f1.lastModified() > f2.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}

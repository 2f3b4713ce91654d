/*
 * Keeps a stack of FileListFragment, one per folder level, inside a container of the activity.
 * show clears the stack and opens the root. openFolder hides the top level and adds a new one, and
 * back removes the top and shows the one under it. After openFolder and back, OnCanBackListener is
 * told whether more than one level is open. The fragments call back through openFolder,
 * onSelectChange and onFileSelected. Selected paths live in one static list shared by all levels.
 * After onDestroy, activity is null, so show, openFolder and back do nothing.
 */
package com.mimerex.jieyou.ui.main.media.fragment;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mimerex.jieyou.ui.main.media.model.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择扫描目录的文件浏览：在 containerViewId 中按层级叠放 FileListFragment
 * 选中的文件/文件夹路径保存在 CUSTOME_SCAN_FILES_LIST 中。
 */
public class FileFragmentsMangerUtils {

    /**
     * 选中需要扫描的文件和文件夹（绝对路径）
     */
    public static List<String> CUSTOME_SCAN_FILES_LIST = new ArrayList<>();

    private FragmentActivity activity;
    private final int containerViewId;
    /**
     * Index 0 is the root folder; the last element is the visible level.
     */
    private final List<FileListFragment> fragmentStack = new ArrayList<>();
    private boolean onlyScanMusic;
    private OnSelectListener onSelectListener;
    private OnCanBackListener onCanBackListener;
    private FileListFragment.OnSelectChangeListener onSelectChangeListener;

    public FileFragmentsMangerUtils(FragmentActivity activity, int containerViewId) {
        this.activity = activity;
        this.containerViewId = containerViewId;
    }

    /**
     * 只列出 mp3 文件（和文件夹）
     */
    public void onlyScanMusic(boolean onlyScanMusic) {
        this.onlyScanMusic = onlyScanMusic;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnCanBackListener(OnCanBackListener onCanBackListener) {
        this.onCanBackListener = onCanBackListener;
    }

    public void setOnSelectChangeListener(FileListFragment.OnSelectChangeListener onSelectChangeListener) {
        this.onSelectChangeListener = onSelectChangeListener;
    }

    /**
     * 从 rootPath 开始浏览（之前打开的层级都会关闭）
     */
    public void show(String rootPath) {
        if (activity == null) {
            return;
        }
        // All old levels are removed in one transaction. commitAllowingStateLoss lets this run
        // even after the activity's state has been saved, where commit would throw.
        if (!fragmentStack.isEmpty()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            for (FileListFragment fragment : fragmentStack) {
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
            // Only the levels are dropped; CUSTOME_SCAN_FILES_LIST is not cleared, so selections
            // made earlier survive a new show.
            fragmentStack.clear();
        }
        openFolder(rootPath);
    }

    /**
     * 进入下一级目录
     */
    void openFolder(String path) {
        if (activity == null) {
            return;
        }
        FileListFragment fragment = FileListFragment.newInstance(path, onlyScanMusic);
        // The manager is a plain field, not part of the arguments bundle; while it is null, the
        // fragment's callbacks are skipped.
        fragment.setManager(this);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // top is read before the new fragment is pushed, so the level that gets hidden is the
        // previous one, not the new one.
        FileListFragment current = top();
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(containerViewId, fragment);
        transaction.commitAllowingStateLoss();
        // The stack changes at once, while the transaction runs later on the main thread, so
        // isShow already counts the new level when listeners are notified.
        fragmentStack.add(fragment);
        notifyCanBack();
    }

    /**
     * 是否打开了下一级目录（可以返回上一级）
     */
    public boolean isShow() {
        // Example: the root alone gives size 1 and false; root plus one subfolder gives size 2 and
        // true.
        return fragmentStack.size() > 1;
    }

    /**
     * 返回上一级目录
     */
    public void back() {
        // The root level is never popped; back on the root does nothing.
        if (activity == null || fragmentStack.size() <= 1) {
            return;
        }
        FileListFragment current = fragmentStack.remove(fragmentStack.size() - 1);
        FileListFragment previous = top();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(current);
        if (previous != null) {
            transaction.show(previous);
        }
        transaction.commitAllowingStateLoss();
        notifyCanBack();
        // The select-all state shown was that of the removed level, so the level now visible
        // reports its own state.
        if (previous != null) {
            previous.notifySelectChange();
        }
    }

    /**
     * 当前目录全选，已全选时取消全选
     */
    public void selectAll() {
        FileListFragment current = top();
        if (current != null) {
            current.toggleSelectAll();
        }
    }

    /**
     * 回到页面时重新读取当前目录
     */
    public void onRestart() {
        FileListFragment current = top();
        if (current != null) {
            current.refresh();
        }
    }

    /**
     * The fragments lose their manager link here, so a background load that finishes late cannot
     * call back into this object.
     */
    public void onDestroy() {
        for (FileListFragment fragment : fragmentStack) {
            fragment.setManager(null);
        }
        fragmentStack.clear();
        onSelectListener = null;
        onCanBackListener = null;
        onSelectChangeListener = null;
        activity = null;
    }

    void onSelectChange(boolean isAllSelected) {
        if (onSelectChangeListener != null) {
            onSelectChangeListener.OnSelectChangeListener(isAllSelected);
        }
    }

    /**
     * FileListFragment calls this only when a path is added to the selection, never when one is
     * removed.
     */
    void onFileSelected(FileModel fileModel) {
        if (onSelectListener == null) {
            return;
        }
        String path = fileModel.getAbsolutePath();
        // Folders and any other type fall to default, so only JPG, PNG, MP4 and MP3 reach the
        // listener.
        switch (fileModel.getType()) {
            case FileModel.TYPE_JPG:
                onSelectListener.onSelectListenerJPG(path);
                break;
            case FileModel.TYPE_PNG:
                onSelectListener.onSelectListenerPNG(path);
                break;
            case FileModel.TYPE_MP4:
                onSelectListener.onSelectListenerMP4(path);
                break;
            case FileModel.TYPE_MP3:
                onSelectListener.onSelectListenerMP3(path);
                break;
            default:
                break;
        }
    }

    private FileListFragment top() {
        // Null before the first show and after onDestroy; callers check for it.
        return fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
    }

    private void notifyCanBack() {
        if (onCanBackListener != null) {
            onCanBackListener.OnCanBackListener(isShow());
        }
    }

    /**
     * 选中了某个文件
     */
    public interface OnSelectListener {
        void onSelectListenerJPG(String path);

        void onSelectListenerPNG(String path);

        void onSelectListenerMP3(String path);

        void onSelectListenerMP4(String path);
    }

    public interface OnCanBackListener {
        /**
         * @param canBack 是否可以返回上一级
         */
        void OnCanBackListener(boolean canBack);
    }
}

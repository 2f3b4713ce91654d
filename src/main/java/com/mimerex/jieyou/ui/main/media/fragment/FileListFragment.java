/*
 * Lists one folder in a 4-column grid. path and onlyScanMusic come from the arguments. loadFiles
 * reads the folder off the main thread through listFiles. showFiles then either builds the adapter
 * or refills the existing FilesGroups in place. A tap on a folder asks the manager for a new
 * level. A tap on a file, or on any checkbox, toggles that path in the shared static list and
 * reports the folder's select-all state to the manager.
 */
package com.mimerex.jieyou.ui.main.media.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.media.adapter.FileMangerAdapter;
import com.mimerex.jieyou.ui.main.media.model.FileModel;
import com.mimerex.jieyou.ui.main.media.model.FilesGroups;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件浏览的一级目录：列出子文件夹和可扫描的文件（jpg/png/mp4/mp3，只扫描音乐时只有 mp3）
 * 点文件夹进入下一级，点文件或勾选框切换选中（选中的路径存在 FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST）
 */
public class FileListFragment extends BaseFragment {

    private static final String KEY_PATH = "path";
    private static final String KEY_ONLY_MUSIC = "onlyScanMusic";

    private String path;
    private boolean onlyScanMusic;
    private RecyclerView recyclerView;
    private FileMangerAdapter adapter;
    private FilesGroups filesGroups;//当前目录的内容，适配器持有同一个对象
    private FileFragmentsMangerUtils manager;

    /**
     * The values travel in the arguments bundle, so a fragment rebuilt by the fragment manager
     * still knows its folder and filter.
     */
    public static FileListFragment newInstance(String path, boolean onlyScanMusic) {
        FileListFragment fragment = new FileListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PATH, path);
        bundle.putBoolean(KEY_ONLY_MUSIC, onlyScanMusic);
        fragment.setArguments(bundle);
        return fragment;
    }

    void setManager(FileFragmentsMangerUtils manager) {
        this.manager = manager;
    }

    String getPath() {
        return path;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, path stays null and listFiles returns an empty group.
        if (getArguments() != null) {
            path = getArguments().getString(KEY_PATH);
            onlyScanMusic = getArguments().getBoolean(KEY_ONLY_MUSIC, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view is a RecyclerView built in code; no layout file is inflated.
        recyclerView = new RecyclerView(mContext);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFiles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null recyclerView tells late async results and refresh that the view is gone. adapter
        // and filesGroups are dropped too, so the next onViewCreated builds a fresh adapter
        // instead of refilling one tied to the old view.
        recyclerView = null;
        adapter = null;
        filesGroups = null;
    }

    /**
     * 重新读取目录（回到页面时文件可能已变化）
     */
    void refresh() {
        // Before the view exists or after it is destroyed, nothing is loaded.
        if (recyclerView != null) {
            loadFiles();
        }
    }

    /**
     * 当前目录是否已全部选中，没有内容时为 false
     */
    boolean isSelectAll() {
        return adapter != null && adapter.isSelectAll();
    }

    /**
     * 全选/取消全选当前目录
     */
    void toggleSelectAll() {
        if (adapter == null) {
            return;
        }
        // Only a fully selected folder is cleared; a partly selected one, e.g. 3 of 5, becomes
        // fully selected.
        if (adapter.isSelectAll()) {
            adapter.selectNone();
        } else {
            adapter.selectAll();
        }
        notifySelectChange();
    }

    /**
     * 把当前目录的全选状态告诉界面
     */
    void notifySelectChange() {
        if (manager != null) {
            manager.onSelectChange(isSelectAll());
        }
    }

    private void loadFiles() {
        // The fields are copied into finals that the background task reads, so the task lists the
        // folder and filter as they were at the start.
        final String folderPath = path;
        final boolean onlyMusic = onlyScanMusic;
        ExecutorUtil.getInstance().startAsync(new ExecutorUtil.OnAsyncListener<FilesGroups>() {
            @Override
            public void onStart() {
            }

            @Override
            public FilesGroups onBackground() {
                return listFiles(folderPath, onlyMusic);
            }

            @Override
            public void onSuccess(FilesGroups filesGroups) {
                // The result can arrive after the view was destroyed or the fragment removed; it
                // is then dropped.
                if (recyclerView == null || !isAdded()) {
                    return;
                }
                showFiles(filesGroups);
            }

            @Override
            public void onError(String error, int what) {
                if (recyclerView == null || !isAdded()) {
                    return;
                }
                // A failed read shows the folder as empty rather than leaving the old list or
                // nothing at all.
                showFiles(new FilesGroups(folderPath));
            }
        });
    }

    private void showFiles(FilesGroups loaded) {
        // The adapter was built with this same FilesGroups object, so a reload must change its
        // list in place; swapping in the new object would leave the adapter showing stale data.
        if (adapter != null && filesGroups != null) {
            // 重新读取时保留原来的列表位置
            filesGroups.getData().clear();
            filesGroups.getData().addAll(loaded.getData());
            adapter.notifyDataSetChanged();
            notifySelectChange();
            return;
        }
        filesGroups = loaded;
        adapter = new FileMangerAdapter(mContext, filesGroups);
        adapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View v, int p) {
                // The position is checked against the current list because a refill may have
                // shrunk it since the cell was bound.
                if (p < 0 || p >= filesGroups.getData().size()) {
                    return;
                }
                FileModel fileModel = filesGroups.getData().get(p);
                if (fileModel.getType() == FileModel.TYPE_FOLDER) {
                    if (manager != null) {
                        manager.openFolder(fileModel.getAbsolutePath());
                    }
                } else {
                    // A tap on a file does the same as its checkbox.
                    toggleSelect(fileModel, p);
                }
            }
        });
        adapter.setOnAdapterItemSelectListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View v, int p) {
                if (p < 0 || p >= filesGroups.getData().size()) {
                    return;
                }
                // This path does not check the type, so a checkbox on a folder puts the folder's
                // path in the selection too.
                toggleSelect(filesGroups.getData().get(p), p);
            }
        });
        recyclerView.setAdapter(adapter);
        notifySelectChange();
    }

    private void toggleSelect(FileModel fileModel, int position) {
        List<String> selected = FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST;
        // Matching is by absolute path string, so the same file found again after a refresh, or
        // from another level, counts as already selected.
        if (selected.contains(fileModel.getAbsolutePath())) {
            selected.remove(fileModel.getAbsolutePath());
        } else {
            selected.add(fileModel.getAbsolutePath());
            // The manager hears only about additions, so it never learns that a file was
            // deselected.
            if (manager != null) {
                manager.onFileSelected(fileModel);
            }
        }
        if (adapter != null) {
            // Only the tapped cell is redrawn to show its new check state.
            adapter.notifyItemChanged(position);
        }
        notifySelectChange();
    }

    /**
     * 列出目录：隐藏文件不显示，文件夹在前，按名称排序
     */
    static FilesGroups listFiles(String folderPath, boolean onlyMusic) {
        FilesGroups filesGroups = new FilesGroups(folderPath);
        // A null path, such as a fragment created without arguments, gives an empty listing.
        if (folderPath == null) {
            return filesGroups;
        }
        File[] files = new File(folderPath).listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read; that is
        // also shown as an empty folder.
        if (files == null) {
            return filesGroups;
        }
        List<FileModel> folders = new ArrayList<>();
        List<FileModel> mediaFiles = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            // Names starting with a dot, hidden files and unreadable entries are skipped, whether
            // they are files or folders.
            if (name.startsWith(".") || file.isHidden() || !file.canRead()) {
                continue;
            }
            if (file.isDirectory()) {
                folders.add(new FileModel(file.getAbsolutePath(), name, FileModel.TYPE_FOLDER));
            } else if (file.isFile()) {
                int type = getFileType(name);
                // With onlyMusic, "a.mp3" is kept and "b.jpg" dropped. Without it, jpg, png, mp4
                // and mp3 are kept, while "c.txt" maps to TYPE_FOLDER and is dropped.
                if (type == FileModel.TYPE_MP3 || (!onlyMusic && type != FileModel.TYPE_FOLDER)) {
                    mediaFiles.add(new FileModel(file.getAbsolutePath(), name, type));
                }
            }
        }
        Comparator<FileModel> byName = new Comparator<FileModel>() {
            @Override
            public int compare(FileModel o1, FileModel o2) {
                // The comparison ignores case, so "apple" sorts before "Banana".
                return o1.getFileName().compareToIgnoreCase(o2.getFileName());
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(mediaFiles, byName);
        // Folders come first, then media files, each group sorted by name on its own.
        filesGroups.getData().addAll(folders);
        filesGroups.getData().addAll(mediaFiles);
        return filesGroups;
    }

    /**
     * 按后缀取类型，不支持的文件返回 TYPE_FOLDER(-1)
     */
    private static int getFileType(String name) {
        // Only the last dot counts: "photo.JPEG" gives suffix "jpeg" and TYPE_JPG, and "a.b.mp3"
        // gives TYPE_MP3. A name with no dot is unsupported.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return FileModel.TYPE_FOLDER;
        }
        // A trailing dot, as in "name.", leaves an empty suffix that matches nothing and falls
        // through to unsupported.
        String suffix = name.substring(dot + 1).toLowerCase();
        if ("jpg".equals(suffix) || "jpeg".equals(suffix)) {
            return FileModel.TYPE_JPG;
        } else if ("png".equals(suffix)) {
            return FileModel.TYPE_PNG;
        } else if ("mp4".equals(suffix)) {
            return FileModel.TYPE_MP4;
        } else if ("mp3".equals(suffix)) {
            return FileModel.TYPE_MP3;
        }
        return FileModel.TYPE_FOLDER;
    }

    public interface OnSelectChangeListener {
        /**
         * @param isAllSelected 当前目录是否已全部选中
         */
        void OnSelectChangeListener(boolean isAllSelected);
    }
}

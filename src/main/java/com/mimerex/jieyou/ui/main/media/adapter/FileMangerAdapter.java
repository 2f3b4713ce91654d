/*
 * Lists the files of one FilesGroups group in a RecyclerView, showing a thumbnail or icon by file
 * type, the file name and a check mark. Selection is not held in the adapter: a file counts as
 * selected when its absolute path is in the static list
 * FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST, which binding, isSelectAll, selectAll and
 * selectNone read or change, so other screens using that list share the same state. Row taps and
 * check-box taps go to two separate listeners, each given the holder, the tapped view and the
 * adapter position at tap time.
 */
package com.mimerex.jieyou.ui.main.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.main.media.fragment.FileFragmentsMangerUtils;
import com.mimerex.jieyou.ui.main.media.model.FileModel;
import com.mimerex.jieyou.ui.main.media.model.FilesGroups;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

public class FileMangerAdapter extends RecyclerView.Adapter<FileMangerAdapter.ViewHolder> {

    private Context mContext;
    private FilesGroups filesGroup;
    /**
     * One Glide request manager tied to the context, reused for every row's image load.
     */
    private RequestManager glide;
    /**
     * Only a cache: isSelectAll recomputes it from the shared list before returning it.
     */
    private boolean selectAll;//是否是选中全部

    public FileMangerAdapter(Context context, FilesGroups files) {
        this.mContext = context;
        this.filesGroup = files;
        glide = Glide.with(context);
    }

    public boolean isSelectAll() {
        // Recounted on each call, since the shared list can change outside this adapter.
        checkIsSelactAll();
        return selectAll;
    }

    /**
     * Counts the group's files whose paths are in the shared list; the flag becomes true only when
     * that count equals the group size, e.g. 3 of 3 gives true, 2 of 3 false, and an empty group
     * false.
     */
    private void checkIsSelactAll() {
        int numerCount = 0;
        if (filesGroup != null && filesGroup.getData() != null) {
            for (FileModel fileModel : filesGroup.getData()) {
                // A null shared list counts no file as selected.
                if (FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST != null && FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.contains(fileModel.getAbsolutePath())) {
                    numerCount = numerCount + 1;
                }
            }
        }
        if (filesGroup == null || filesGroup.getData().size() == 0) {
            selectAll = false;
        } else {
            if (numerCount == filesGroup.getData().size()) {
                selectAll = true;
            } else {
                selectAll = false;
            }
        }
    }

    /**
     * 选择全部
     */
    public void selectAll() {
        // The flag is set first because setSelectAll branches on it.
        selectAll = true;
        //把当前分组的文件全部加入选中列表
        setSelectAll();
        // Rebinding every row redraws all check marks from the shared list.
        notifyDataSetChanged();
    }

    /**
     * 取消选择全部，也就是清空
     */
    public void selectNone() {
        selectAll = false;
        setSelectAll();
        notifyDataSetChanged();
    }

    /**
     * Adds or removes only this group's paths, leaving entries of other groups in the shared list
     * alone. Adding skips paths already present so no duplicates appear, and a null shared list
     * makes both branches do nothing.
     */
    private void setSelectAll() {
        if (selectAll) {
            if (filesGroup != null && filesGroup.getData() != null) {
                for (FileModel fileModel : filesGroup.getData()) {
                    if (FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST != null && !FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.contains(fileModel.getAbsolutePath())) {
                        FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.add(fileModel.getAbsolutePath());
                    }
                }
            }
        } else {
            if (filesGroup != null && filesGroup.getData() != null) {
                for (FileModel fileModel : filesGroup.getData()) {
                    if (FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST != null && FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.contains(fileModel.getAbsolutePath())) {
                        FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.remove(fileModel.getAbsolutePath());
                    }
                }
            }
        }

    }

    @NonNull
    @Override
    public FileMangerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_albumfoler, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FileMangerAdapter.ViewHolder viewHolder, int position) {
        // Looks the item up by the holder's current adapter position rather than the position
        // argument.
        int adapterPosition = viewHolder.getAdapterPosition();
        FileModel fileModel = filesGroup.getData().get(adapterPosition);
        // By type: a folder shows a folder icon, JPG, PNG and MP4 load the file itself, and MP3
        // shows the audio icon. Any other type leaves the previous image in a recycled view.
        if (fileModel.getType() == FileModel.TYPE_FOLDER) {
            glide.load(R.mipmap.addphoto_icon_file).into(viewHolder.imageView);
        } else if (fileModel.getType() == FileModel.TYPE_JPG || fileModel.getType() == FileModel.TYPE_PNG) {
            glide.load(fileModel.getAbsolutePath()).into(viewHolder.imageView);
        } else if (fileModel.getType() == FileModel.TYPE_MP4) {
            glide.load(fileModel.getAbsolutePath()).into(viewHolder.imageView);
        } else if (fileModel.getType() == FileModel.TYPE_MP3) {
            glide.load(R.mipmap.mp3).into(viewHolder.imageView);
        }
        viewHolder.textView.setText(fileModel.getFileName());
        // Reset to the unchecked icon first because a recycled row may still show the check from
        // an earlier item.
        viewHolder.iv_cb_select.setImageResource(R.mipmap.details_alert_normal);
        if (FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST != null && FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.size() > 0) {
            if (FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.contains(fileModel.getAbsolutePath())) {
                viewHolder.iv_cb_select.setImageResource(R.mipmap.details_alert_pressed);
            }
        }
        // The position is read when tapped, not when bound, so the listener gets the row's index
        // current at tap time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(viewHolder, viewHolder.itemView, viewHolder.getAdapterPosition());
                }
            }
        });
        // Taps on the check-box area go to the separate select listener and pass that area's view,
        // not the whole row.
        viewHolder.ll_cb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemSelectListener != null) {
                    onAdapterItemSelectListener.onAdapterItemClickListener(viewHolder, v, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Receives row taps; while null, row taps do nothing.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    /**
     * Receives check-box taps; while null, those taps do nothing.
     */
    private OnAdapterItemClickListener onAdapterItemSelectListener;

    public void setOnAdapterItemSelectListener(OnAdapterItemClickListener onAdapterItemSelectListener) {
        this.onAdapterItemSelectListener = onAdapterItemSelectListener;
    }

    @Override
    public int getItemCount() {
        // The row count is the group's file count, so the group and its data list must be non-null
        // here.
        return filesGroup.getData().size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    /**
     * Holds the row's views, found once per inflated row: thumbnail, file name, check icon and the
     * check-box area that takes select taps.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_cb_select;
        ImageView imageView, iv_cb_select;

        TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_cb_select = itemView.findViewById(R.id.ll_cb_select);
            imageView = itemView.findViewById(R.id.imageView);
            iv_cb_select = itemView.findViewById(R.id.iv_cb_select);
            textView = itemView.findViewById(R.id.textview);
        }
    }
}

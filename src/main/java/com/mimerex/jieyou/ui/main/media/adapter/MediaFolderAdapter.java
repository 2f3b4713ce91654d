/*
 * Binds a list of media folders, each showing a cover image, name and item count, with the folder
 * whose flag is set highlighted. selectPosition tracks the highlighted row. It starts at 0, is
 * updated whenever a selected item is bound, and is moved by clicks. A click on a different row
 * clears the old row's flag, sets the new row's flag and notifies both rows so they rebind. The
 * click listener is then told of every click.
 */
package com.mimerex.jieyou.ui.main.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.media.model.PickMediaTab;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

public class MediaFolderAdapter extends HeadFootBaseAdapter<MediaFolderAdapter.MediaFolderViewHolder, PickMediaTab> {
    private OnAdapterItemClickListener onAdapterItemClickListener;

    /**
     * Starts at 0, so before any bind sees a selected item, the first click on another row clears
     * row 0.
     */
    private int selectPosition = 0;

    public MediaFolderAdapter(Context context) {
        super(context);
    }

    @Override
    protected MediaFolderViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_media_floder, parent,false);
        return new MediaFolderViewHolder(root);
    }

    @Override
    protected void onBindItemViewHolder(MediaFolderViewHolder holder, final int position) {
        final PickMediaTab item = data.get(position);
        holder.mTvFolderName.setText(item.getFolderName());
        glide.load(item.getTopPhotoPath())
                .into(holder.mIvCover);
        holder.mTvMediaCount.setText(String.valueOf(item.getPhotoCount()));
        if (item.isSelected()) {
            // Binding updates the tracker, so selectPosition follows whichever item carries the
            // flag once its row is bound.
            selectPosition = position;
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_EEEEEE));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        holder.itemView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                // A negative adapter position means the holder is no longer bound to a row, so
                // selection is left alone, though the listener below still runs.
                if (adapterPosition >= 0) {
                    // A click on the row that is already highlighted changes nothing and only
                    // reaches the listener.
                    if (selectPosition != adapterPosition) {
                        // A value of -1 skips the deselect step. If the list has shrunk, the old
                        // index is clamped to the last row. Example: 3 folders and selectPosition
                        // 5 means row 2 is cleared.
                        if (selectPosition != -1) {
                            if (selectPosition < data.size()) {
                                data.get(selectPosition).setSelected(false);
                                notifyItemChanged(selectPosition);
                            } else {
                                selectPosition = data.size() - 1;
                                data.get(selectPosition).setSelected(false);
                                notifyItemChanged(selectPosition);
                            }
                        }
                        // The check repeats because the clamping above can move selectPosition.
                        if (selectPosition != adapterPosition) {
                            selectPosition = adapterPosition;
                            // The same clamp guards the new index. The final notifyItemChanged
                            // redraws the newly highlighted row.
                            if (selectPosition < data.size()) {
                                data.get(selectPosition).setSelected(true);
                            } else {
                                selectPosition = data.size() -1;
                                data.get(selectPosition).setSelected(true);
                            }
                        }
                        notifyItemChanged(selectPosition);

                    }
                }
                // Passes the position captured at bind time, not the adapter position used for
                // selection, and fires on every click, including repeat clicks on the highlighted
                // folder.
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, view, position);
                }
            }
        });
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    class MediaFolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvCover;
        private TextView mTvFolderName;
        private TextView mTvMediaCount;

        /**
         * Sizes the cover and sets the left margins once per holder through UIHelper, so binding
         * only fills in content.
         */
        MediaFolderViewHolder(View itemView) {
            super(itemView);
            mIvCover = itemView.findViewById(R.id.iv_cover);
            mTvFolderName = itemView.findViewById(R.id.tv_folder_name);
            mTvMediaCount = itemView.findViewById(R.id.tv_media_count);
            UIHelper.getLayoutManger(mIvCover)
                    .setWidthAndHeight(55,55)
                    .setLeftMargin(15);
            UIHelper.getLayoutManger(mTvFolderName)
                    .setLeftMargin(10);
            UIHelper.getLayoutManger(mTvMediaCount)
                    .setLeftMargin(8);

        }
    }
}

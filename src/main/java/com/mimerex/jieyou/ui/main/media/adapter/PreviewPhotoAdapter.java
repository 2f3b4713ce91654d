/*
 * Shows PreviewData entries as a strip of thumbnails in a RecyclerView and lets the user reorder
 * them by dragging. Each bind loads the entry's original file path with Glide. It frames the entry
 * whose path equals the one given to setCurrentSelectedData and masks entries that are not marked
 * as added. Taps go to onAdapterItemClickListener, while binding the selected entry calls
 * scrollToPositionListener with a null view so the host can react. Drag callbacks from
 * BaseDragItemTouchHelper arrive through the OnItemMovedChangeListener methods. onItemMove only
 * notifies the RecyclerView, onItemMoved reorders the backing list, and the other callbacks are
 * passed on to the listener set by setOnItemMovedChangeListener.
 */
package com.mimerex.jieyou.ui.main.media.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.main.media.model.PreviewData;
import com.mimerex.jieyou.weiget.BaseDragItemTouchHelper;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.List;

public class PreviewPhotoAdapter extends RecyclerView.Adapter<PreviewPhotoAdapter.PreviewPhotoViewHolder> implements BaseDragItemTouchHelper.OnItemMovedChangeListener {
    private List<PreviewData> data;
    private Context mContext;
    /**
     * One Glide request manager tied to the context, reused for every bind.
     */
    private RequestManager glide;
    private OnAdapterItemClickListener onAdapterItemClickListener;
    private OnAdapterItemClickListener scrollToPositionListener;
    private OnItemMovedChangeListener onItemMovedChangeListener;
    /**
     * Path of the selected entry; null or empty means no entry is framed.
     */
    private String originalFilePath;

    public PreviewPhotoAdapter(Context context) {
        mContext = context;
        glide = Glide.with(context);
    }

    public void setData(List<PreviewData> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public PreviewPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_preview_photo, parent, false);
        PreviewPhotoViewHolder holder = new PreviewPhotoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewPhotoViewHolder holder, int position) {
        // The entry is read by index from the list given to setData; getItemCount reports 0 for a
        // null list, so no bind happens then.
        PreviewData previewData = data.get(position);
        String filePath = previewData.getOrginalFilePath();
        glide.load(filePath).into(holder.mIvCover);
        // With no selected path set, every frame is hidden.
        if (!TextUtils.isEmpty(originalFilePath)) {
            if (previewData.getOrginalFilePath().equals(originalFilePath)) {
                holder.mLlSelectedBg.setVisibility(View.VISIBLE);
                // Fires on every bind of the selected row, including rebinds while scrolling; if
                // that row is at position 4, each bind reports (holder, null, 4).
                if (scrollToPositionListener != null) {
                    scrollToPositionListener.onAdapterItemClickListener(holder, null, position);
                }
            } else {
                // INVISIBLE rather than GONE keeps the frame's space, so thumbnails do not shift
                // when the selection moves.
                holder.mLlSelectedBg.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.mLlSelectedBg.setVisibility(View.INVISIBLE);
        }
        // The mask is removed from the layout once an entry is added and shown otherwise.
        if (previewData.isAdded()) {
            //蒙层
            holder.mLlIsAddedBg.setVisibility(View.GONE);
        } else {
            holder.mLlIsAddedBg.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onAdapterItemClickListener != null) {
                    // The position is read at tap time, so it reflects moves made after the bind;
                    // RecyclerView reports NO_POSITION (-1) for a holder whose item was removed.
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    public void setScrollToPositionListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.scrollToPositionListener = onAdapterItemClickListener;
    }

    public void setCurrentSelectedData(String filePath) {
        this.originalFilePath = filePath;
    }

    public void setOnItemMovedChangeListener(OnItemMovedChangeListener onItemMovedChangeListener) {
        this.onItemMovedChangeListener = onItemMovedChangeListener;
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder) {
        if (onItemMovedChangeListener != null) {
            onItemMovedChangeListener.onDragStart(viewHolder);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only tells the RecyclerView to animate the move; the list itself is reordered in
        // onItemMoved.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Remove-then-insert shifts the items in between; for [A,B,C,D] moving 0 to 2, removing A
        // gives [B,C,D] and inserting at 2 gives [B,C,A,D].
        data.add(toPosition, data.remove(fromPosition));
        if (onItemMovedChangeListener != null) {
            onItemMovedChangeListener.onItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onDragEnd(int fromPosition, int toPosition) {
        if (onItemMovedChangeListener != null) {
            onItemMovedChangeListener.onDragEnd(fromPosition, toPosition);
        }
    }

    @Override
    public void onTouchEnd(int fromPosition, int toPosition) {
        if (onItemMovedChangeListener != null) {
            onItemMovedChangeListener.onTouchEnd(fromPosition, toPosition);
        }
    }

    /**
     * Caches the cover image, the selection frame and the added-state mask of one row.
     */
    public class PreviewPhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvCover;
        private LinearLayout mLlSelectedBg;
        private LinearLayout mLlIsAddedBg;

        PreviewPhotoViewHolder(View view) {
            super(view);
            this.mIvCover = view.findViewById(R.id.iv_cover);
            this.mLlSelectedBg = view.findViewById(R.id.ll_selected_bg);
            this.mLlIsAddedBg = view.findViewById(R.id.ll_is_added_bg);
        }
    }
}

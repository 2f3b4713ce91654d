/*
 * Binds each element of the picked list as a thumbnail and reorders that list as a drag goes on.
 * While a finger moves, onItemMove only animates the rows. onItemMoved then moves the element in
 * data, copies the whole list into the shared selection and tells the downstream listener. Drag
 * start, drag end and touch end are passed on unchanged. Grid and staggered-grid layouts get their
 * span rules when the list and its rows are attached.
 */
package com.mimerex.jieyou.ui.main.publish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.weiget.BaseDragItemTouchHelper;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.List;

/**
 * Shows the picked images and videos as rounded thumbnails. As drag listener, it keeps the list
 * order, and the shared selection it shows, in step with drag gestures and passes each event on.
 */
public class ProductImageAdapter extends HeadFootBaseAdapter<ProductImageAdapter.MyVideoViewHolder, ElementBean> implements BaseDragItemTouchHelper.OnItemMovedChangeListener {
    /**
     * Called with the holder and its current adapter position when a thumbnail is tapped.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;
    private OnAdapterItemClickListener onDeleteItemClickListener;
    /**
     * Receives every drag event after this adapter has handled it; it may be null.
     */
    private BaseDragItemTouchHelper.OnItemMovedChangeListener onItemMovedChangeListener;

    /**
     * Swaps in the list by reference without a refresh; the drag methods later change this same
     * list in place.
     */
    public void setData(List<ElementBean> data) {
        this.data = data;
    }


    public ProductImageAdapter(Context context) {
        super(context);
    }

    /**
     * The layout manager is read at attach time, so it must already be set on the list for the
     * grid span lookup to be installed.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a grid, items of the first footer's view type take the whole row, and every other item takes one
        // cell.
        if (layoutManager instanceof GridLayoutManager) {//GridLayoutManager
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == FOOTER_VIEW_TYPE ?
                            gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // In a staggered grid, the row at layout position 0 is set to span every column when it is
        // attached.
        if (layoutParams != null &&
                layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {//StaggeredGridLayoutManager
            if (holder.getLayoutPosition() == 0)
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_image_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        ElementBean elementBean = data.get(position);
        // Thumbnails load from the element's original file path, with corners rounded by a 20
        // pixel radius.
        glide.load(data.get(position).getOriginalFilePath()).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(holder.mIvImage);
        // Only a type of exactly "video" shows the video marker. Any other type hides it, which
        // also resets a recycled holder.
        if (elementBean.getType().equals("video")) {
            holder.mIvVideoType.setVisibility(View.VISIBLE);
        } else {
            holder.mIvVideoType.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onAdapterItemClickListener != null) {
                    // Read at click time: a drag moves the row without binding it again.
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Set before dragging starts to receive each drag event after this adapter has applied it.
     */
    public void setOnItemMovedChangeListener(BaseDragItemTouchHelper.OnItemMovedChangeListener onItemMovedChangeListener) {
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
        // A position below zero or above data.size() ends the call without animating anything.
        if (fromPosition < 0 || fromPosition > data.size()) {
            return;
        }
        if (toPosition < 0 || toPosition > data.size()) {
            return;
        }
        // Only the on-screen rows move here; data keeps its old order until onItemMoved.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Uses the same bounds as onItemMove; an out-of-range position leaves data and the
        // selection unchanged.
        if (fromPosition < 0 || fromPosition > data.size()) {
            return;
        }
        if (toPosition < 0 || toPosition > data.size()) {
            return;
        }
        // Removing and then inserting shifts the elements in between. For example, moving from 0
        // to 2 turns [a, b, c] into [b, c, a].
        ElementBean remove = data.remove(fromPosition);
        data.add(toPosition, remove);
        // The post, the editor and the form's refresh read the shared selection, so it takes the new order.
        AppVariablesData.getSelectedElement().clear();
        AppVariablesData.getSelectedElement().addAll(data);
        // The listener hears about the move only after data and the shared selection already hold
        // the new order.
        if (onItemMovedChangeListener != null) {
            onItemMovedChangeListener.onItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Drag end and touch end need no work here and are only passed on.
     */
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

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    class MyVideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvImage;
        /**
         * The marker shown over video thumbnails.
         */
        private ImageView mIvVideoType;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            mIvImage = (ImageView) itemView.findViewById(R.id.iv_image);
            mIvVideoType = (ImageView) itemView.findViewById(R.id.iv_video_type);
        }
    }
}

package com.mimerex.jieyou.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with optional header and footer views around the data items.
 * <p>
 * Adapter positions are laid out as headers, then the items of data, then footers. Subclasses
 * only create and bind item rows; the position they get in onBindItemViewHolder is the index
 * into data (the header count already subtracted). Each header and footer view has its own view
 * type: footers are 100000, 100001, ... in the order added and headers 200000, 200001, ....
 * Item rows use type 0 unless a subclass overrides getItemViewType.
 *
 * @param <VH> the item view holder
 * @param <T>  the item type
 */
public abstract class HeadFootBaseAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the first footer; the n-th footer added uses FOOTER_VIEW_TYPE + n.
     */
    public static final int FOOTER_VIEW_TYPE = 100000;
    /**
     * View type of the first header; the n-th header added uses HEADER_VIEW_TYPE + n.
     */
    public static final int HEADER_VIEW_TYPE = 200000;

    protected Context mContext;
    protected List<T> data = new ArrayList<>();
    protected RequestManager glide;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    public HeadFootBaseAdapter(Context context) {
        this.mContext = context;
        // Glide requests made through this manager follow the context's lifecycle. Subclasses load
        // images through glide.
        this.glide = Glide.with(context);
    }

    /**
     * Keeps the given list as the item data. The adapter is not notified; the caller refreshes it.
     */
    public void setData(List<T> data) {
        // The list is kept by reference, so later changes to the caller's list change what is
        // shown. A null list counts as zero items.
        this.data = data;
    }

    public void addHeaderView(View view) {
        // Headers appear in the order added. The adapter is not notified, so the caller must
        // refresh it.
        headerViews.add(view);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }

    private int getHeaderCount() {
        return headerViews.size();
    }

    private int getDataCount() {
        return data == null ? 0 : data.size();
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // Example: with 2 headers, 3 items and 1 footer, positions 0-1 are headers, 2-4 are items
        // and 5 is the footer (type 100000).
        return position >= getHeaderCount() + getDataCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getDataCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // The position is the header's index, so header n always gets HEADER_VIEW_TYPE + n,
            // and that type always maps back to the same view.
            return HEADER_VIEW_TYPE + position;
        }
        if (isFooterPosition(position)) {
            return FOOTER_VIEW_TYPE + (position - getHeaderCount() - getDataCount());
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Checked on the view type, not the position: the type minus its base is the index of the
        // view in its list.
        if (viewType >= HEADER_VIEW_TYPE && viewType < HEADER_VIEW_TYPE + headerViews.size()) {
            return new HeadFootViewHolder(headerViews.get(viewType - HEADER_VIEW_TYPE));
        }
        if (viewType >= FOOTER_VIEW_TYPE && viewType < FOOTER_VIEW_TYPE + footerViews.size()) {
            return new HeadFootViewHolder(footerViews.get(viewType - FOOTER_VIEW_TYPE));
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are set up by their owners; only item rows are bound here.
        if (holder instanceof HeadFootViewHolder) {
            return;
        }
        // Example: with 2 headers, adapter position 3 binds data index 1.
        onBindItemViewHolder((VH) holder, position - getHeaderCount());
    }

    /**
     * Creates the holder of an item row.
     */
    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds an item row.
     *
     * @param position index into data
     */
    protected abstract void onBindItemViewHolder(VH holder, int position);

    /**
     * Holder for a header or footer view.
     */
    static class HeadFootViewHolder extends RecyclerView.ViewHolder {
        HeadFootViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Binds media items from the list held by HeadFootBaseAdapter into rows, each showing an image
 * and, for videos, a formatted duration. onCreateItemViewHolder and onBindItemViewHolder override
 * the base adapter's item hooks to inflate and fill those rows. Taps go to one listener with the
 * holder, the tapped view and the position given to the bind.
 */
package com.mimerex.jieyou.ui.main.media.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.media.model.ElementLibTypeContentBean;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

/**
 * 素材库条目展示部分
 */
public class MaterialLibraryAdapter<T extends MediaBean> extends HeadFootBaseAdapter<MaterialLibraryAdapter<T>.MaterialLibraryViewHolder, T> {

    public MaterialLibraryAdapter(Context context) {
        super(context);
    }

    @Override
    protected MaterialLibraryViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_material_library_layout, parent, false);
        return new MaterialLibraryViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(MaterialLibraryViewHolder holder, int position) {
        // data and mContext come from the base adapter; position is used directly as an index into
        // data.
        MediaBean element = data.get(position);
        // A non-empty local original path is loaded directly; otherwise the item is cast to
        // ElementLibTypeContentBean and its image URL is built from the film element id, so such
        // items must be of that type.
        if (!TextUtils.isEmpty(element.getOriginalFilePath())) {
            Glide.with(mContext).load(element.getOriginalFilePath()).into(holder.ivMaterial);
        } else {
            String imgUrl = PathMangerUtils.getElementLibUrlImage(((ElementLibTypeContentBean) element).getFilmElementId());
            Glide.with(mContext).load(imgUrl).into(holder.ivMaterial);
        }
        // Only VideoBean items show a duration, parsed as milliseconds with null read as 0, e.g.
        // "65000" shows TimeFormatUtil's form of 65 seconds.
        if (element instanceof VideoBean) {
            holder.tvVideoLength.setVisibility(View.VISIBLE);
            String mediaLength = ((VideoBean) element).getMediaLength();
            holder.tvVideoLength.setText(TimeFormatUtil.formatMs(Long.parseLong(mediaLength == null ? "0" : mediaLength)));
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows with and without a
            // duration lay out alike.
            holder.tvVideoLength.setVisibility(View.INVISIBLE);
        }
        // The position passed on is the one from this bind, captured when the listener is created.
        holder.itemView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });
    }

    class MaterialLibraryViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivMaterial;
        private TextView tvVideoLength;

        MaterialLibraryViewHolder(View itemView) {
            super(itemView);
            ivMaterial = itemView.findViewById(R.id.iv_material);
            tvVideoLength = itemView.findViewById(R.id.tv_video_length);
        }
    }

    /**
     * While null, item taps do nothing.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }
}

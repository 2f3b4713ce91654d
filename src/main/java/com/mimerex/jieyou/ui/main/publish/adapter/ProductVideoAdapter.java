/*
 * Inflates one video row per element in data and binds nothing into it, so each row shows its
 * layout exactly as inflated.
 */
package com.mimerex.jieyou.ui.main.publish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;

import java.util.List;

public class ProductVideoAdapter extends HeadFootBaseAdapter<ProductVideoAdapter.MyVideoViewHolder, Object> {

    /**
     * Replaces the list by reference without a refresh; the elements themselves are never read
     * here.
     */
    public void setData(List<Object> data) {
        this.data = data;
    }

    public ProductVideoAdapter(Context context) {
        super(context);
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_video_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {

    }

    class MyVideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvVideo;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            mIvVideo = (ImageView) itemView.findViewById(R.id.iv_video);
        }
    }
}

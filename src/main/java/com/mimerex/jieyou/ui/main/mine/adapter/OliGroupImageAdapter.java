/*
 * Shows a blog's media elements as image cells, preferring a locally saved copy and falling back
 * to a remote URL. Both paths are built from the element and the blog id, and the remote one also
 * uses the user id. For that reason setBlogId and setUserId must be called before rows bind. Video
 * elements get an overlay icon. A tap on any cell opens the same detail screen for the whole blog,
 * passing its id and type.
 */
package com.mimerex.jieyou.ui.main.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.supply_and_demand.activity.SupplyAndDemandDetailsActivity;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;

import java.util.List;

public class OliGroupImageAdapter extends HeadFootBaseAdapter<OliGroupImageAdapter.MyVideoViewHolder, UploadElementBean> {

    /**
     * Shared by every cell: used to build both image paths and passed to the detail screen on tap.
     */
    private String blogId;
    private String userId;
    /**
     * Stays 0 unless setBolgType is called before a cell is tapped.
     */
    private int blogType;

    public OliGroupImageAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<UploadElementBean> data) {
        // This only swaps the list reference; the caller triggers the refresh.
        this.data = data;
    }

    @NonNull
    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_oli_group_image_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        final UploadElementBean uploadElementBean = data.get(position);
        // The local path is checked first so a saved file is shown directly. The URL is built only
        // when haveFile reports no file there.
        String file = PathMangerUtils.getLocalSaveFilePath(uploadElementBean, blogId);
        if (FileUtils.haveFile(file)) {
            ImageLoadUtils.loadBlogImage(mContext, holder.mIvImage, file);
        } else {
            String imageUrl = PathMangerUtils.getBlogElementUrl(userId, uploadElementBean, blogId);
            ImageLoadUtils.loadBlogImage(mContext, holder.mIvImage, imageUrl);
        }
        // The element type must be non-null because equals is called on it. Only exactly "video"
        // shows the icon, and both branches set visibility so a reused cell keeps no stale icon.
        if (uploadElementBean.getType().equals("video")) {
            holder.mIvVideoType.setVisibility(View.VISIBLE);
        } else {
            holder.mIvVideoType.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SupplyAndDemandDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Every cell sends the same blog id and type, so which image was tapped is not
                // passed on.
                bundle.putString("blogId", blogId);
                bundle.putInt("blogType", blogType);

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public void setBolgType(int blogType) {
        this.blogType = blogType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    class MyVideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvVideoType;
        private ImageView mIvImage;

        MyVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            mIvImage = (ImageView) itemView.findViewById(R.id.iv_image);
            mIvVideoType = (ImageView) itemView.findViewById(R.id.iv_video_type);
        }
    }
}

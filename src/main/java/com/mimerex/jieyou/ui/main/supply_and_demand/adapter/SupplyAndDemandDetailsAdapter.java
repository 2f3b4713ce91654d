/*
 * Shows a post's media elements as a list of full-screen-width images, each with a badge when it
 * is a video. For each element it loads a locally saved file when one exists and otherwise a
 * remote URL built from the user id, the element and the blog id. After loading, it resizes the
 * image view to keep the bitmap's aspect ratio. Tapping an item opens a media viewer with the
 * whole list and the tapped index. Call setUserId and setBlogId before binding, because both path
 * lookups and the viewer intent use them.
 */
package com.mimerex.jieyou.ui.main.supply_and_demand.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.media.activity.LookMediaActivity;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.io.Serializable;
import java.util.List;

/**
 * Items are UploadElementBean media descriptors, one row per element.
 */
public class SupplyAndDemandDetailsAdapter extends HeadFootBaseAdapter<SupplyAndDemandDetailsAdapter.MyVideoViewHolder, UploadElementBean> {

    /**
     * Owner id used to build the remote media URL and passed on to the viewer.
     */
    private String userId;
    /**
     * Blog id used for both the local cache path and the remote URL, and passed on to the viewer.
     */
    private String blogId;

    public SupplyAndDemandDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<UploadElementBean> data) {
        // Keeps the caller's list reference; no refresh is started here.
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_supply_and_demand_details_layout, parent, false);

        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(final MyVideoViewHolder holder, final int position) {
        final UploadElementBean elementBean = data.get(position);
        //缓存是否存在
        String localSaveFilePath = PathMangerUtils.getLocalSaveFilePath(elementBean, blogId);

        // A file already saved at the path built from the element and blogId is loaded from disk
        // instead of the network.
        if (FileUtils.haveFile(localSaveFilePath)) {
            // Skipping the memory cache means each bind decodes the bitmap again from disk, which
            // holds down memory use for large images.
            Glide.with(mContext).asBitmap().load(localSaveFilePath).skipMemoryCache(true).addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false lets Glide run its default failure handling on the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    ViewGroup.LayoutParams layoutParams = holder.mIvImage.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = UIHelper.getScreenWidth();
                        // Height scales with the ratio of screen width to bitmap width; on a
                        // 1080-pixel screen, a 540x720 bitmap gives 1080/540 = 2, so the height is
                        // 1440.
                        layoutParams.height = (int) (UIHelper.getScreenWidth() / (float) resource.getWidth() * resource.getHeight());
                    } else {
                        layoutParams = new ViewGroup.LayoutParams(UIHelper.getScreenWidth(), (int) ((float) resource.getWidth() / UIHelper.getScreenWidth() * resource.getHeight()));
                    }
                    holder.mIvImage.setLayoutParams(layoutParams);
                    // The row is set to fill the width and wrap its content so it takes the image
                    // view's new height.
                    ViewGroup.LayoutParams layoutParams1 = holder.itemView.getLayoutParams();
                    if (layoutParams1 != null) {
                        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    holder.itemView.setLayoutParams(layoutParams1);
                    // Returning false lets Glide still put the bitmap into mIvImage after the
                    // resize.
                    return false;
                }
            }).into(holder.mIvImage);
        } else {
            // With no local copy, the remote URL is built and the same sizing logic runs once the
            // bitmap is ready.
            String blogElementUrl = PathMangerUtils.getBlogElementUrl(userId, elementBean, blogId);
            Glide.with(mContext).asBitmap().load(blogElementUrl).skipMemoryCache(true).addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    ViewGroup.LayoutParams layoutParams = holder.mIvImage.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = UIHelper.getScreenWidth();
                        layoutParams.height = (int) (UIHelper.getScreenWidth() / (float) resource.getWidth() * resource.getHeight());
                    } else {
                        layoutParams = new ViewGroup.LayoutParams(UIHelper.getScreenWidth(), (int) ((float) resource.getWidth() / UIHelper.getScreenWidth() * resource.getHeight()));
                    }
                    holder.mIvImage.setLayoutParams(layoutParams);
                    ViewGroup.LayoutParams layoutParams1 = holder.itemView.getLayoutParams();
                    if (layoutParams1 != null) {
                        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    holder.itemView.setLayoutParams(layoutParams1);
                    return false;
                }
            }).into(holder.mIvImage);
        }

        // Only an element whose type is exactly "video" shows the play badge; every other type
        // hides it, so a recycled row never keeps a stale badge.
        if (elementBean.getType().equals("video")) {
            holder.mIvVideoType.setVisibility(View.VISIBLE);
        } else {
            holder.mIvVideoType.setVisibility(View.GONE);

        }

        // The tap handler uses onFastDisableClickListener; its onUserClick starts the viewer.
        holder.itemView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                Intent intent = new Intent(mContext, LookMediaActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a running LookMediaActivity in the task and
                // clears the activities above it instead of stacking another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // The whole media list and the tapped index are sent, so the viewer opens at this
                // element and can reach the rest of the list; the list must be Serializable to go
                // in the bundle.
                bundle.putSerializable("data", (Serializable) data);
                bundle.putInt("position", position);
                bundle.putString("userId", userId);
                bundle.putString("blogId", blogId);

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    /**
     * Holds the image view that gets resized after each load and the video badge view.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvImage;
        private ImageView mIvVideoType;

        MyVideoViewHolder(View view) {
            super(view);
            mIvImage = view.findViewById(R.id.iv_image);
            mIvVideoType = view.findViewById(R.id.iv_video_type);

        }
    }
}

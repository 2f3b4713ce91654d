/*
 * Shows post images in item_poster_image rows and tracks when every image has finished loading.
 * Each bind first looks for a local file built from the element and blogId. If there is none, it
 * loads the remote URL built from userId, the element and blogId. Both Glide callbacks, failure
 * and success alike, count a position once in loadedPositions and loadSuccessCount. When the count
 * reaches the data size, onAllLoadListener is called with a null view. setOnAllLoadListener resets
 * the count, so it belongs before the batch of binds it should observe, and setBlogId and
 * setUserId must run before binding because both paths read them.
 */
package com.mimerex.jieyou.ui.main.supply_and_demand.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PosterAdapter extends HeadFootBaseAdapter<PosterAdapter.MyVideoViewHolder, UploadElementBean> {
    private View.OnClickListener onAllLoadListener;
    private String blogId;
    private String userId;
    /**
     * Counts positions whose load has finished, whether it failed or succeeded. It is raised only
     * after a position is newly added to loadedPositions, so it always equals that set's size.
     */
    private int loadSuccessCount;
    /**
     * Stops a position from counting twice when a row is rebound and Glide reports for it again.
     * For example, binding position 0 twice still adds just 1.
     */
    private final Set<Integer> loadedPositions = new HashSet<>();


    public PosterAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<UploadElementBean> data) {
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_poster_image, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(PosterAdapter.MyVideoViewHolder holder, int position) {
        UploadElementBean uploadElementBean = data.get(position);


        //判断本地有没有的图片，先从本地取
        String localUrl = PathMangerUtils.getLocalSaveFilePath(uploadElementBean, blogId);
        boolean localHadFile = FileUtils.haveFile(localUrl);
        if (localHadFile) {
            ImageLoadUtils.loadBlogImage(mContext, holder.mIvImage, localUrl, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Set.add returns false for a position already counted, so a repeated callback
                    // returns early without touching the count.
                    if (!loadedPositions.add(position)) {
                        return false;
                    }
                    loadSuccessCount++;


                    // A failure counts toward completion too. With 3 images, if positions 0 and 2
                    // load and position 1 fails, the count reaches 3 equal to data.size() and the
                    // listener fires once.
                    if (loadSuccessCount == data.size()) {
                        onAllLoadListener.onClick(null);
                    }
                    // Returning false lets Glide go on with its own handling of the result for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (!loadedPositions.add(position)) {
                        return false;
                    }
                    loadSuccessCount++;
                    // The drawable is set here as well. Returning false afterwards still lets
                    // Glide deliver it to the target.
                    holder.mIvImage.setImageDrawable(resource);

                    if (loadSuccessCount == data.size()) {
                        onAllLoadListener.onClick(null);
                    }
                    return false;
                }
            });
        } else {
            //再从网络加载图片
            String blogElementUrl = PathMangerUtils.getBlogElementUrl(userId, uploadElementBean, blogId);

            ImageLoadUtils.loadBlogImage(mContext, holder.mIvImage, blogElementUrl, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (!loadedPositions.add(position)) {
                        return false;
                    }
                    loadSuccessCount++;
                    if (loadSuccessCount == data.size()) {
                        onAllLoadListener.onClick(null);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (!loadedPositions.add(position)) {
                        return false;
                    }
                    loadSuccessCount++;

                    holder.mIvImage.setImageDrawable(resource);
                    if (loadSuccessCount == data.size()) {
                        onAllLoadListener.onClick(null);
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Resetting the count and the set here means any loads that finished before this call are not
     * counted toward the next completion check.
     */
    public void setOnAllLoadListener(View.OnClickListener onAllLoadListener) {
        this.onAllLoadListener = onAllLoadListener;
        loadSuccessCount = 0;
        loadedPositions.clear();
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvImage;

        MyVideoViewHolder(View view) {
            super(view);

            mIvImage = view.findViewById(R.id.iv_image);
        }

    }

}

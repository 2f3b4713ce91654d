/*
 * Fills a horizontal timeline strip with one thumbnail cell per VideoFrameBean. The first and last
 * positions are padding cells, painted white and not clickable. An inner cell shows a photo scaled
 * to 100x100, a default image for a non-photo entry with no path, or a video frame decoded by
 * Glide at a time proportional to the cell's index. Taps on inner cells report the position the
 * cell was bound at to the listener from setOnAdapterItemClickListener.
 */
package com.mimerex.jieyou.ui.main.media.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.RequestOptions;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.main.media.model.VideoFrameBean;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

import java.util.List;

public class VideoFrameAdapter extends RecyclerView.Adapter<VideoFrameAdapter.VideoFrameViewHolder> {
    private List<VideoFrameBean> data;
    private Context mContext;
    private OnAdapterItemClickListener onAdapterItemClickListener;


    public VideoFrameAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<VideoFrameBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public VideoFrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_frame_layout, parent, false);
        VideoFrameAdapter.VideoFrameViewHolder holder = new VideoFrameAdapter.VideoFrameViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoFrameViewHolder holder, int position) {
        // Both ends of the list are padding; with a single item, position 0 is both first and last
        // and only this branch runs.
        if (position == 0 || position == data.size() - 1) {
            UIHelper.getLayoutManger(holder.itemView).setWidth(31.25F);
            holder.mIvVideoFrame.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            Glide.with(mContext)
                    .load(R.color.white)
                    .into(holder.mIvVideoFrame);
            // A recycled holder may still carry an inner cell's listener, so it is removed to keep
            // padding cells inert.
            holder.itemView.setOnClickListener(null);
        } else {
            // The width is set in both branches because holders move between padding and inner
            // positions.
            UIHelper.getLayoutManger(holder.itemView).setWidth(31.25F);
            VideoFrameBean videoFrameBean = data.get(position);
            String filePath = videoFrameBean.getPath();
            if (videoFrameBean.getElementType().equals("photo")) {
                RequestOptions requestOptions = new RequestOptions().override(100, 100);
                Glide.with(mContext)
                        .load(filePath)
                        .apply(requestOptions)
                        .into(holder.mIvVideoFrame);
            } else {
                if (TextUtils.isEmpty(filePath)) {
                    RequestOptions requestOptions = new RequestOptions().override(100, 100);
                    Glide.with(mContext).load(R.mipmap.edit_defaultpicture_bg).apply(requestOptions).into(holder.mIvVideoFrame);
                } else {
                    // startPointUS Frame capture interval
                    float startPointUS = videoFrameBean.getDuration() / 1000.0f / data.size();
                    // At position 3 this is 2.0 * 3 * 1000 * 1000 = 6,000,000, which Glide's
                    // frameOf takes as microseconds.
                    long videoFrame = (long) (startPointUS * position * 1000 * 1000);
                    loadVideoScreenshot(mContext, filePath, holder.mIvVideoFrame, videoFrame, data);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAdapterItemClickListener != null) {
                        // Reports the position captured at bind time, not the holder's current
                        // adapter position.
                        onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                    }
                }
            });
        }
    }

    //  loading video thumbnail
    public static void loadVideoScreenshot(Context context, String url, ImageView imageView, long frameTime, List<VideoFrameBean> data) {
        // Asks Glide to decode the frame at frameTime microseconds instead of a default frame.
        RequestOptions requestOptions = RequestOptions.frameOf(frameTime);
        // Glide's memory options take part in its memory-cache key, so the same video and time is
        // cached separately for each list size.
        requestOptions.set(Option.memory(String.valueOf(data.size())), 3);
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class VideoFrameViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvVideoFrame;

        VideoFrameViewHolder(View view) {
            super(view);
            this.mIvVideoFrame = view.findViewById(R.id.iv_video_frame);
            // The cell starts at 33x66; each bind then changes the width to 31.25.
            UIHelper.getLayoutManger(view).setWidthAndHeight(33, 66);
        }
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }
}

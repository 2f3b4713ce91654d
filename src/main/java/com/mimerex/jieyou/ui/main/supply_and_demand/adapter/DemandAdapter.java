/*
 * Binds supply-and-demand post entries into item_demand_layout rows of a RecyclerView. setData
 * stores the list. onBindItemViewHolder reads the post and its author from each entry and fills in
 * the subtitle, the type badge, the author, the view count with the publish time, and the title.
 * Each bind also builds two new nested lists: a wrapping flex list for the receive address and a
 * horizontal image list parsed from the post's media JSON. Row, group-icon and message-icon clicks
 * are forwarded with the holder, view and position to three optional listeners supplied through
 * the setters. A tap on the avatar opens UserInfoActivity directly.
 */
package com.mimerex.jieyou.ui.main.supply_and_demand.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.utils.JsonUtils;
import com.mimerex.jieyou.model.apibean.FindBlogByTypeBean;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.ui.main.mine.adapter.OliGroupImageAdapter;
import com.mimerex.jieyou.ui.main.publish.adapter.LocationOrCarInfoAdapter;
import com.mimerex.jieyou.utils.ClipBoardUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.TimeUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.CircleImageView;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.OnMessageIconClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.ArrayList;
import java.util.List;

public class DemandAdapter extends HeadFootBaseAdapter<DemandAdapter.MyVideoViewHolder, FindBlogByTypeBean.BlogCommentsBean> {

    /**
     * Receives taps on the whole row, including subtitle taps, which are routed through the row.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Receives taps on the mIvUserOilGroup icon of a row.
     */
    private OnAdapterItemClickListener onGotoUserOilClickListener;
    /**
     * Receives taps on the mIvGyMessage icon of a row.
     */
    private OnMessageIconClickListener onMessageIconClickListener;

    public DemandAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<FindBlogByTypeBean.BlogCommentsBean> data) {
        // Only the list reference is kept, and no change notification is sent here.
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_demand_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(DemandAdapter.MyVideoViewHolder holder, int position) {

        // position indexes data directly, so it must be a valid index into the list set by
        // setData.
        final FindBlogByTypeBean.BlogCommentsBean blogCommentsDTO = data.get(position);

        // TextUtils.isEmpty treats null as empty, so a null or "" description hides the subtitle
        // instead of showing a blank line.
        if (TextUtils.isEmpty(blogCommentsDTO.getBlogEntity().getBlogDescription())) {
            holder.mTvSubtitle.setVisibility(View.GONE);
        } else {
            holder.mTvSubtitle.setVisibility(View.VISIBLE);
            holder.mTvSubtitle.setText(blogCommentsDTO.getBlogEntity().getBlogDescription());
        }


        // Types 1 to 4 each set a label, a background shape and a text color. For any other value
        // none of these calls runs, and the badge view keeps whatever it showed before.
        if (blogCommentsDTO.getBlogEntity().getBlogType() == 1) {
            holder.mTvBlogType.setText(mContext.getString(R.string.supply));
            holder.mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_supply);
            holder.mTvBlogType.setTextColor(mContext.getResources().getColor(R.color.color_FF6B06));
        } else if (blogCommentsDTO.getBlogEntity().getBlogType() == 2) {
            holder.mTvBlogType.setText(mContext.getString(R.string.demand));
            holder.mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_demand);
            holder.mTvBlogType.setTextColor(mContext.getResources().getColor(R.color.color_FF4F4D));
        } else if (blogCommentsDTO.getBlogEntity().getBlogType() == 3) {
            holder.mTvBlogType.setText(mContext.getString(R.string.looking_for_car));
            holder.mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_looking_for_car);
            holder.mTvBlogType.setTextColor(mContext.getResources().getColor(R.color.color_2A84F8));
        } else if (blogCommentsDTO.getBlogEntity().getBlogType() == 4) {
            holder.mTvBlogType.setText(mContext.getString(R.string.looking_for_goods));
            holder.mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_looking_for_goods);
            holder.mTvBlogType.setTextColor(mContext.getResources().getColor(R.color.color_17B96F));
        }


        // With no user entity, the avatar, name and certification views are reset so a recycled
        // row does not show the previous item's user.
        if (blogCommentsDTO.getUserEntity() != null) {
            ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead,
                    PathMangerUtils.getUserHeadUrl(blogCommentsDTO.getUserEntity().getUserId(), blogCommentsDTO.getUserEntity().getUpdateTime()));
            holder.mTvUserName.setText(blogCommentsDTO.getUserEntity().getNickName());

            // The certification text and icon appear only when enterpriseAuth is exactly "1". A
            // null, empty or any other value hides both views.
            if (TextUtils.isEmpty(blogCommentsDTO.getUserEntity().getEnterpriseAuth())) {
                holder.mTvEnterpriseCertification.setVisibility(View.GONE);
                holder.mIvEnterpriseCertification.setVisibility(View.GONE);
            } else {
                if (blogCommentsDTO.getUserEntity().getEnterpriseAuth().equals("1")) {
                    holder.mTvEnterpriseCertification.setVisibility(View.VISIBLE);
                    holder.mIvEnterpriseCertification.setVisibility(View.VISIBLE);
                    holder.mTvEnterpriseCertification.setText(blogCommentsDTO.getUserEntity().getEnterpriseName());

                } else {
                    holder.mTvEnterpriseCertification.setVisibility(View.GONE);
                    holder.mIvEnterpriseCertification.setVisibility(View.GONE);
                }
            }


        } else {
            ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, null);
            holder.mTvUserName.setText("");
            holder.mTvEnterpriseCertification.setVisibility(View.GONE);
            holder.mIvEnterpriseCertification.setVisibility(View.GONE);
        }
        // The first argument is the view count wrapped as "浏览" + count + "次" followed by four
        // spaces, so a count of 12 gives "浏览12次    ". The second argument is the update time
        // passed through TimeUtils.getPublishTime with the pattern "yyyy-MM-dd HH:mm:ss", then
        // followed by "发布". Both are placed into the pv_and_publish_time format string.
        String info = String.format(mContext.getString(R.string.pv_and_publish_time), "浏览" + blogCommentsDTO.getBlogEntity().getViewCount() + "次" + "    ",
                TimeUtils.getPublishTime(blogCommentsDTO.getBlogEntity().getUpdateTime(), "yyyy-MM-dd HH:mm:ss") + "发布");
        holder.mTvPublishTime.setText(info);
        holder.mTvTitle.setText(blogCommentsDTO.getBlogEntity().getProductName());

        //发货地及车辆信息
        FlexboxLayoutManager expressLayoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        holder.mRvLocation.setLayoutManager(expressLayoutManager);
        final LocationOrCarInfoAdapter locationOrCarInfoAdapter = new LocationOrCarInfoAdapter(mContext);
        List<String> addressList = new ArrayList<>();

        // The list holds at most one entry, the receive address display text. When that text is
        // null or empty, the location list is given an empty list.
        String sendAddressSource = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();

        if (!TextUtils.isEmpty(sendAddressSource)) {
            addressList.add(sendAddressSource);
        }
        locationOrCarInfoAdapter.setData(addressList);
        holder.mRvLocation.setAdapter(locationOrCarInfoAdapter);

        //图片
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.mRvImage.setLayoutManager(layoutManager);
        final OliGroupImageAdapter imageAdapter = new OliGroupImageAdapter(mContext);
        // The anonymous TypeToken subclass keeps the element type List<UploadElementBean> for
        // Gson, which a plain List.class would lose.
        TypeToken<List<UploadElementBean>> type =
                new TypeToken<List<UploadElementBean>>() {
                };
        // The parsed list goes straight to the image adapter. Its contents depend on what
        // JsonUtils.fromJson returns for this entry's media JSON.
        List<UploadElementBean> uploadElementBeanList = JsonUtils.fromJson(blogCommentsDTO.getBlogEntity().getBlogMediaJson(), type.getType());
        imageAdapter.setData(uploadElementBeanList);
        imageAdapter.setBlogId(blogCommentsDTO.getBlogEntity().getBlogId());
        imageAdapter.setBolgType(blogCommentsDTO.getBlogEntity().getBlogType());
        // The user id passed here comes from the blog entity, not from the user entity shown in
        // the header.
        imageAdapter.setUserId(blogCommentsDTO.getBlogEntity().getUserId());
        holder.mRvImage.setAdapter(imageAdapter);


        // Every click handler captures the position and entry of this bind. A fresh set of
        // listeners replaces the old ones each time the row is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, view, position);
                }
            }
        });

        holder.mIvUserOilGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onGotoUserOilClickListener != null) {
                    onGotoUserOilClickListener.onAdapterItemClickListener(holder, view, position);
                }
            }
        });
        holder.mIvGyMessage.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                if (onMessageIconClickListener != null) {
                    onMessageIconClickListener.onAdapterItemClickListener(holder, view, position);
                }
            }
        });

        // Long-pressing copies the whole description to the clipboard and shows a toast. Returning
        // true consumes the event.
        holder.mTvSubtitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipBoardUtils.clipToRoard(mContext, blogCommentsDTO.getBlogEntity().getBlogDescription());
                ToastAlone.showToast(mContext, mContext.getString(R.string.already_copy));
                return true;
            }
        });


        // A short tap on the subtitle replays the row's own click, so it reaches
        // onAdapterItemClickListener just like a tap elsewhere on the row.
        holder.mTvSubtitle.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                holder.itemView.performClick();
            }
        });

        holder.mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (blogCommentsDTO.getUserEntity() == null) {
                    return;
                }
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                // getUserEntity() is checked above, as in the bind code.
                bundle.putString("userId", blogCommentsDTO.getUserEntity().getUserId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Caches every view lookup of item_demand_layout once per inflated row. onBindItemViewHolder
     * then only sets values.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvPublishTime;
        private RecyclerView mRvLocation;
        private TextView mTvTitle;
        private TextView mTvLocation;
        private TextView mTvSubtitle;
        private RecyclerView mRvImage;
        private CircleImageView mIvUserHead;
        private TextView mTvUserName;
        private ImageView mIvGyMessage;
        private ImageView mIvUserOilGroup;
        private TextView mTvBlogType;
        private ImageView mIvEnterpriseCertification;
        private TextView mTvEnterpriseCertification;

        MyVideoViewHolder(View view) {
            super(view);
            mTvPublishTime = view.findViewById(R.id.tv_publish_time);
            mRvLocation = view.findViewById(R.id.rv_location);
            mTvTitle = view.findViewById(R.id.tv_title);
            mTvLocation = view.findViewById(R.id.tv_location);
            mTvSubtitle = view.findViewById(R.id.tv_subtitle);
            mRvImage = view.findViewById(R.id.rv_image);
            mIvUserHead = view.findViewById(R.id.iv_user_head);
            mTvUserName = view.findViewById(R.id.tv_user_name);
            mIvGyMessage = view.findViewById(R.id.iv_gy_message);
            mIvUserOilGroup = view.findViewById(R.id.iv_user_oil_group);

            mTvBlogType = view.findViewById(R.id.tv_blog_type);
            mIvEnterpriseCertification = view.findViewById(R.id.iv_enterprise_certification);
            mTvEnterpriseCertification = view.findViewById(R.id.tv_enterprise_certification);
        }

    }

    /**
     * Any of the three listeners may be left null. Each click handler checks for null and then
     * does nothing.
     */
    public void setOnGotoUserOilClickListener(OnAdapterItemClickListener onGotoUserOilClickListener) {
        this.onGotoUserOilClickListener = onGotoUserOilClickListener;
    }

    public void setOnMessageIconClickListener(OnMessageIconClickListener onMessageIconClickListener) {
        this.onMessageIconClickListener = onMessageIconClickListener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

}

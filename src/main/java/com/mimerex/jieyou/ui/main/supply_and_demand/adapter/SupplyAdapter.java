/*
 * Binds supply-and-demand posts into list rows. Each row shows a type label, the author, the view
 * count and publish time, the title and description, chips for addresses and transport, and a
 * horizontal strip of media. Each bind builds a fresh chip adapter and media adapter from the
 * post's fields; the media list is parsed from the post's JSON media string. Taps on the row, the
 * mIvUserOilGroup icon and the message icon go to three optional callbacks set by the host, each
 * given the holder, the view and the bind-time position. A tap on the avatar opens the author's
 * profile, and a long press on the description copies it.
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

/**
 * Items are BlogCommentsBean entries, and each one supplies a blog entity and a possibly null user
 * entity.
 */
public class SupplyAdapter extends HeadFootBaseAdapter<SupplyAdapter.MyVideoViewHolder, FindBlogByTypeBean.BlogCommentsBean> {

    /**
     * Row-tap callback; while it is null, taps on the row and on the description do nothing.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Called from the mIvUserOilGroup icon; while it is null, that icon does nothing.
     */
    private OnAdapterItemClickListener onGotoUserOilClickListener;
    /**
     * Called from the message icon; while it is null, that icon does nothing.
     */
    private OnMessageIconClickListener onMessageIconClickListener;

    public SupplyAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<FindBlogByTypeBean.BlogCommentsBean> data) {
        // Stores the caller's list reference as given, with no copy and no refresh started here.
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_supply_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, final int position) {
        // Every later lookup goes through getBlogEntity() on this item, so each item is expected
        // to carry a blog entity.
        final FindBlogByTypeBean.BlogCommentsBean blogCommentsDTO = data.get(position);

        // A null or empty description hides the subtitle row, so an empty description takes no
        // space.
        if (TextUtils.isEmpty(blogCommentsDTO.getBlogEntity().getBlogDescription())) {
            holder.mTvSubtitle.setVisibility(View.GONE);
        } else {
            holder.mTvSubtitle.setVisibility(View.VISIBLE);
            holder.mTvSubtitle.setText(blogCommentsDTO.getBlogEntity().getBlogDescription());
        }
        // Types 1 to 4 each set their own label text, background shape and text colour; each
        // branch sets all three so a recycled row takes the full look of its new type.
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
            ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, PathMangerUtils.getUserHeadUrl(blogCommentsDTO.getUserEntity().getUserId(), blogCommentsDTO.getUserEntity().getUpdateTime()));
            holder.mTvUserName.setText(blogCommentsDTO.getUserEntity().getNickName());
            // The badge and company name show only when enterpriseAuth is exactly "1"; null, empty
            // or any other value hides both views.
            if (TextUtils.isEmpty(blogCommentsDTO.getUserEntity().getEnterpriseAuth()) || !blogCommentsDTO.getUserEntity().getEnterpriseAuth().equals("1")) {
                holder.mTvEnterpriseCertification.setVisibility(View.GONE);
                holder.mIvEnterpriseCertification.setVisibility(View.GONE);
            } else {
                holder.mTvEnterpriseCertification.setVisibility(View.VISIBLE);
                holder.mIvEnterpriseCertification.setVisibility(View.VISIBLE);
                holder.mTvEnterpriseCertification.setText(blogCommentsDTO.getUserEntity().getEnterpriseName());
            }
        } else {
            // Passing a null URL to the loader clears any avatar left over from a reused row.
            ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, null);
            holder.mTvUserName.setText("");
            holder.mTvEnterpriseCertification.setVisibility(View.GONE);
            holder.mIvEnterpriseCertification.setVisibility(View.GONE);
        }
        // Two pieces fill the format string: the view count with its Chinese wording and four
        // trailing spaces (12 views gives that text with 12), and the update time parsed as
        // "yyyy-MM-dd HH:mm:ss" by TimeUtils plus the published suffix.
        String pvAndPublishTime = String.format(mContext.getString(R.string.pv_and_publish_time), "浏览" + blogCommentsDTO.getBlogEntity().getViewCount() + "次    ", TimeUtils.getPublishTime(blogCommentsDTO.getBlogEntity().getUpdateTime(), "yyyy-MM-dd HH:mm:ss") + "发布");
        holder.mTvPublishTime.setText(pvAndPublishTime);
        holder.mTvTitle.setText(blogCommentsDTO.getBlogEntity().getProductName());

        // Flexbox rows wrap chips onto new lines, and turning off vertical scrolling keeps the
        // chip list from scrolling inside the row, so it lays out all of its chips.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        holder.mRvLocation.setLayoutManager(flexboxLayoutManager);
        LocationOrCarInfoAdapter adapter = new LocationOrCarInfoAdapter(mContext);
        // Chips are added in a fixed order (send address, receive address, transport name), and
        // empty values are skipped; a post with only a transport name gets one chip.
        List<String> list = new ArrayList<>();
        String sendAddressDisplay = blogCommentsDTO.getBlogEntity().getSendAddressDisplay();
        if (!TextUtils.isEmpty(sendAddressDisplay)) {
            list.add(sendAddressDisplay);
        }
        String receiveAddressDisplay = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();
        if (!TextUtils.isEmpty(receiveAddressDisplay)) {
            list.add(receiveAddressDisplay);
        }

        String transportName = blogCommentsDTO.getBlogEntity().getTransportName();
        if (!TextUtils.isEmpty(transportName)) {
            list.add(transportName);
        }
        // A new adapter and layout manager are made on each bind, so no chip state carries over
        // between recycled rows.
        adapter.setData(list);
        holder.mRvLocation.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.mRvImage.setLayoutManager(manager);
        OliGroupImageAdapter imageAdapter = new OliGroupImageAdapter(mContext);
        // The media JSON becomes a list of UploadElementBean through a Gson TypeToken, which keeps
        // the generic element type.
        List<UploadElementBean> uploadElementBeans = JsonUtils.fromJson(blogCommentsDTO.getBlogEntity().getBlogMediaJson(), new TypeToken<List<UploadElementBean>>() {
        }.getType());
        imageAdapter.setData(uploadElementBeans);
        // Blog id, type and the blog entity's user id are handed to the image adapter along with
        // the media list.
        imageAdapter.setBlogId(blogCommentsDTO.getBlogEntity().getBlogId());
        imageAdapter.setBolgType(blogCommentsDTO.getBlogEntity().getBlogType());
        imageAdapter.setUserId(blogCommentsDTO.getBlogEntity().getUserId());

        holder.mRvImage.setAdapter(imageAdapter);

        holder.mIvUserOilGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The position captured at bind time is what the callback receives.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }

            }
        });

        // This listener replaces the empty one set just above on the same view, since a view holds
        // one click listener.
        holder.mIvUserOilGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGotoUserOilClickListener != null) {
                    onGotoUserOilClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });

        // The message icon uses onFastDisableClickListener and forwards from its onUserClick to
        // the message-icon callback.
        holder.mIvGyMessage.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onMessageIconClickListener != null) {
                    onMessageIconClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });

        // A long press copies the raw description to the clipboard and shows a toast.
        holder.mTvSubtitle.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipBoardUtils.clipToRoard(mContext, blogCommentsDTO.getBlogEntity().getBlogDescription());
                ToastAlone.showToast(mContext, mContext.getString(R.string.already_copy));
                // Returning true consumes the long press, so the plain click handler below is not
                // also run.
                return true;
            }
        });

        // A short tap on the description replays a click on the whole row, so it reaches the row
        // callback.
        holder.mTvSubtitle.setOnClickListener(new onFastDisableClickListener() {

            @Override
            protected void onUserClick(View v) {
                holder.itemView.performClick();
            }
        });

        holder.mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // A post with no user entity has no profile to open, so the tap is ignored.
                if (blogCommentsDTO.getUserEntity() == null) {
                    return;
                }
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", blogCommentsDTO.getUserEntity().getUserId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    public void setOnGotoUserOilClickListener(OnAdapterItemClickListener onGotoUserOilClickListener) {
        this.onGotoUserOilClickListener = onGotoUserOilClickListener;
    }

    public void setOnMessageIconClickListener(OnMessageIconClickListener onMessageIconClickListener) {
        this.onMessageIconClickListener = onMessageIconClickListener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    /**
     * View references are looked up once per inflated row and reused on every bind of that row.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRvLocation;
        private TextView mTvPublishTime;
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
            mRvLocation = view.findViewById(R.id.rv_location);
            mTvPublishTime = view.findViewById(R.id.tv_publish_time);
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
}

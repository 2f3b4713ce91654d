/*
 * Binds collected blog posts, each pairing a blog entity with its author's user entity, into
 * cards. A card shows a type badge, title, description, the author with an optional enterprise
 * badge, a view-count and publish-time line, chips and media thumbnails. Every bind builds fresh
 * nested adapters: a LocationOrCarInfoAdapter in a wrapping flexbox for the chips, and an
 * OliGroupImageAdapter in a horizontal list for media parsed from JSON. A tap on the card or its
 * description goes to the item listener, and the mIvUserOilGroup icon goes to a second listener.
 * The avatar opens UserInfoActivity, the message icon starts a RongIM private chat, and a long
 * press on the description copies it.
 */
package com.mimerex.jieyou.ui.main.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.mimerex.jieyou.model.apibean.GetUserBlogsBean;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.ui.main.publish.adapter.LocationOrCarInfoAdapter;
import com.mimerex.jieyou.utils.ClipBoardUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.TimeUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.CircleImageView;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionAdapter extends HeadFootBaseAdapter<MyCollectionAdapter.MyVideoViewHolder, GetUserBlogsBean.BlogCommentsBean> {
    /**
     * Receives taps on the whole card, and description taps forwarded to it; while it is null they
     * are ignored.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Receives taps on the mIvUserOilGroup icon only, with the holder and the bind-time position.
     */
    private OnAdapterItemClickListener onGotoUserOilClickListener;

    public MyCollectionAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<GetUserBlogsBean.BlogCommentsBean> data) {
        // Keeps the list by reference; the caller refreshes the adapter after replacing it.
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_my_collection_layout, parent, false);
        return new MyVideoViewHolder(contentView);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        GetUserBlogsBean.BlogCommentsBean blogCommentsDTO = data.get(position);
        // Blog types 1 to 4 each pick a label, background shape and text color; any other value
        // leaves the badge as the recycled holder last showed it.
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
        // A null or empty description is hidden with GONE so it takes no space, rather than
        // showing an empty line.
        if (TextUtils.isEmpty(blogCommentsDTO.getBlogEntity().getBlogDescription())) {
            holder.mTvSubtitle.setVisibility(View.GONE);
        } else {
            holder.mTvSubtitle.setVisibility(View.VISIBLE);
            holder.mTvSubtitle.setText(blogCommentsDTO.getBlogEntity().getBlogDescription());
        }
        ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, PathMangerUtils.getUserHeadUrl(blogCommentsDTO.getUserEntity().getUserId(), blogCommentsDTO.getUserEntity().getUpdateTime()));

        // The format string gets two arguments: "浏览", the view count, "次" and four spaces, then
        // the formatted publish time with "发布". For viewCount 12 the first argument is "浏览12次
        // ". updateTime is handed to TimeUtils together with the pattern yyyy-MM-dd HH:mm:ss.
        String pvAndPublishTime = String.format(mContext.getString(R.string.pv_and_publish_time), "浏览" + blogCommentsDTO.getBlogEntity().getViewCount() + "次    ", TimeUtils.getPublishTime(blogCommentsDTO.getBlogEntity().getUpdateTime(), "yyyy-MM-dd HH:mm:ss") + "发布");
        // The enterprise name and icon show only when enterpriseAuth is exactly "1". The isEmpty
        // check stops equals from being called on null, and any other value hides both views.
        if (!TextUtils.isEmpty(blogCommentsDTO.getUserEntity().getEnterpriseAuth()) && blogCommentsDTO.getUserEntity().getEnterpriseAuth().equals("1")) {
            holder.mTvEnterpriseCertification.setVisibility(View.VISIBLE);
            holder.mIvEnterpriseCertification.setVisibility(View.VISIBLE);
            holder.mTvEnterpriseCertification.setText(blogCommentsDTO.getUserEntity().getEnterpriseName());
        } else {
            holder.mTvEnterpriseCertification.setVisibility(View.GONE);
            holder.mIvEnterpriseCertification.setVisibility(View.GONE);
        }
        holder.mTvPublishTime.setText(pvAndPublishTime);
        holder.mTvUserName.setText(blogCommentsDTO.getUserEntity().getNickName());
        // For types 1 and 2 the title is the product name. The chips are send address, receive
        // address and transport name, each added only when non-empty, so a card shows zero to
        // three chips.
        if (blogCommentsDTO.getBlogEntity().getBlogType() == 1 || blogCommentsDTO.getBlogEntity().getBlogType() == 2) {
            holder.mTvTitle.setText(blogCommentsDTO.getBlogEntity().getProductName());
            // Vertical scrolling is turned off so the nested chip list lays out at full height and
            // leaves scrolling to the outer list.
            FlexboxLayoutManager layoutManagerFlex = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            holder.mRvLocation.setLayoutManager(layoutManagerFlex);
            // A new chip adapter is created on each bind and replaces whatever a recycled holder
            // had, so chips never carry over between posts.
            LocationOrCarInfoAdapter locationOrCarInfoAdapter = new LocationOrCarInfoAdapter(mContext);
            List<String> stringList = new ArrayList<>();
            String startingPoint = blogCommentsDTO.getBlogEntity().getSendAddressDisplay();
            if (!TextUtils.isEmpty(startingPoint)) {
                stringList.add(startingPoint);
            }
            String endPoint = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();
            if (!TextUtils.isEmpty(endPoint)) {
                stringList.add(endPoint);
            }
            String transportName = blogCommentsDTO.getBlogEntity().getTransportName();
            if (!TextUtils.isEmpty(transportName)) {
                stringList.add(transportName);
            }
            locationOrCarInfoAdapter.setData(stringList);
            holder.mRvLocation.setAdapter(locationOrCarInfoAdapter);
        } else {
            String startingPoint = blogCommentsDTO.getBlogEntity().getSendAddressDisplay();
            String endPoint = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();
            // The other types show the route as the title, for example send "A" and receive "B"
            // give "A-B". Their chips then hold only the transport name.
            holder.mTvTitle.setText(startingPoint + "-" + endPoint);
            FlexboxLayoutManager layoutManagerFlex = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            holder.mRvLocation.setLayoutManager(layoutManagerFlex);
            LocationOrCarInfoAdapter locationOrCarInfoAdapter = new LocationOrCarInfoAdapter(mContext);
            List<String> stringList = new ArrayList<>();
            String transportName = blogCommentsDTO.getBlogEntity().getTransportName();
            if (!TextUtils.isEmpty(transportName)) {
                stringList.add(transportName);
            }
            locationOrCarInfoAdapter.setData(stringList);
            holder.mRvLocation.setAdapter(locationOrCarInfoAdapter);
        }
        holder.mIvGyMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author's user entity supplies the chat target and title.
                // refreshUserInfoCache runs before startConversation so the chat opens with this
                // name and the same avatar URL the row uses.
                Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                String targetId = blogCommentsDTO.getUserEntity().getUserId();
                String title = blogCommentsDTO.getUserEntity().getNickName();
                UserInfo refreshUserInfo = new UserInfo(blogCommentsDTO.getUserEntity().getUserId(), blogCommentsDTO.getUserEntity().getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(blogCommentsDTO.getUserEntity().getUserId(), blogCommentsDTO.getUserEntity().getUpdateTime())));
                RongIM.getInstance().refreshUserInfoCache(refreshUserInfo);
                RongIM.getInstance().startConversation(mContext, conversationType, targetId, title, null);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        holder.mRvImage.setLayoutManager(linearLayoutManager);
        OliGroupImageAdapter oliGroupImageAdapter = new OliGroupImageAdapter(mContext);
        // The media list is parsed from the blog's JSON string into UploadElementBean items
        // through a TypeToken for the generic list type.
        oliGroupImageAdapter.setData(JsonUtils.fromJson(blogCommentsDTO.getBlogEntity().getBlogMediaJson(), new TypeToken<List<UploadElementBean>>() {
        }.getType()));
        oliGroupImageAdapter.setBlogId(blogCommentsDTO.getBlogEntity().getBlogId());
        oliGroupImageAdapter.setBolgType(blogCommentsDTO.getBlogEntity().getBlogType());
        // The image adapter takes its user id from the blog entity, while the avatar, chat and
        // profile use the user entity's id.
        oliGroupImageAdapter.setUserId(blogCommentsDTO.getBlogEntity().getUserId());
        holder.mRvImage.setAdapter(oliGroupImageAdapter);
        // The bind-time position is captured, so the listener receives that value, not a position
        // recomputed at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });
        holder.mIvUserOilGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGotoUserOilClickListener != null) {
                    onGotoUserOilClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });

        // Returning true consumes the long press, so the copy happens without an ordinary click
        // following it.
        holder.mTvSubtitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipBoardUtils.clipToRoard(mContext, blogCommentsDTO.getBlogEntity().getBlogDescription());
                ToastAlone.showToast(mContext, mContext.getString(R.string.already_copy));
                return true;
            }
        });

        // The long-click listener makes the description take touches itself, so this forwards
        // plain taps to the card through performClick, reaching onAdapterItemClickListener.
        holder.mTvSubtitle.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                holder.itemView.performClick();
            }
        });
        // Opens the author's profile, passing the user entity's id under the same "userId" key the
        // comment adapter uses.
        holder.mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", blogCommentsDTO.getUserEntity().getUserId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    public void setOnGotoUserOilClickListener(OnAdapterItemClickListener onGotoUserOilClickListener) {
        this.onGotoUserOilClickListener = onGotoUserOilClickListener;
    }

    /**
     * Caches every card view once per inflated layout; binding only fills these fields and never
     * searches the view tree again.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRvLocation;
        private TextView mTvPublishTime, mTvTitle, mTvLocation, mTvSubtitle;
        private RecyclerView mRvImage;
        private CircleImageView mIvUserHead;
        private TextView mTvUserName;
        private ImageView mIvGyMessage, mIvUserOilGroup;
        private TextView mTvBlogType;
        private ImageView mIvEnterpriseCertification;
        private TextView mTvEnterpriseCertification;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            mRvLocation = itemView.findViewById(R.id.rv_location);
            mTvPublishTime = itemView.findViewById(R.id.tv_publish_time);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvLocation = itemView.findViewById(R.id.tv_location);
            mTvSubtitle = itemView.findViewById(R.id.tv_subtitle);
            mRvImage = itemView.findViewById(R.id.rv_image);
            mIvUserHead = itemView.findViewById(R.id.iv_user_head);
            mTvUserName = itemView.findViewById(R.id.tv_user_name);
            mIvGyMessage = itemView.findViewById(R.id.iv_gy_message);
            mIvUserOilGroup = itemView.findViewById(R.id.iv_user_oil_group);
            mTvBlogType = itemView.findViewById(R.id.tv_blog_type);

            mIvEnterpriseCertification = itemView.findViewById(R.id.iv_enterprise_certification);
            mTvEnterpriseCertification = itemView.findViewById(R.id.tv_enterprise_certification);
        }
    }
}

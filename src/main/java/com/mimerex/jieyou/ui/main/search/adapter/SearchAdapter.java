/*
 * Binds search-result posts into list rows. For each GetUserBlogsBean.BlogCommentsBean it fills
 * the description, view count and publish time, a type badge, the poster's avatar, name and
 * enterprise badge, a title with the search key in red, a wrapping tag list and a horizontal image
 * strip. Supply and demand posts (types 1 and 2) use the product name as title and put both
 * addresses and the transport name into tags; every other type builds a route title from the two
 * addresses and keeps only the transport name as a tag. The search key and the three click
 * listeners are adapter fields read by the bind code or by its click handlers. Row, message-icon
 * and group-icon clicks are handed to those listeners with the row's bind-time position, while
 * avatar taps open UserInfoActivity directly.
 */
package com.mimerex.jieyou.ui.main.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.mimerex.jieyou.ui.main.mine.adapter.OliGroupImageAdapter;
import com.mimerex.jieyou.ui.main.publish.adapter.LocationOrCarInfoAdapter;
import com.mimerex.jieyou.utils.BitmapUtils;
import com.mimerex.jieyou.utils.ClipBoardUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.SearchTextShowUtils;
import com.mimerex.jieyou.utils.SpanUtils;
import com.mimerex.jieyou.utils.TimeUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.weiget.CircleImageView;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.OnMessageIconClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The second type argument is the element type of the inherited data list that
 * onBindItemViewHolder indexes by position.
 */
public class SearchAdapter extends HeadFootBaseAdapter<SearchAdapter.MyVideoViewHolder, GetUserBlogsBean.BlogCommentsBean> {

    private OnAdapterItemClickListener onGotoUserOilClickListener;
    private OnMessageIconClickListener onMessageIconClickListener;
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Search key shown in red in titles; when null, route titles get no highlight.
     */
    private String key;

    public SearchAdapter(Context context) {
        super(context);
    }

    /**
     * Stores the caller's list reference as the inherited data; nothing here notifies the
     * RecyclerView, so the caller must trigger a refresh after swapping lists.
     */
    @Override
    public void setData(List<GetUserBlogsBean.BlogCommentsBean> data) {
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout's root layout params are honoured.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_supply_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {

        // Position indexes the data list directly, so it must be within the list's bounds.
        final GetUserBlogsBean.BlogCommentsBean blogCommentsDTO = data.get(position);

        // A null or empty description hides the subtitle with GONE so it takes no space, and a
        // recycled row does not keep an older description.
        if (TextUtils.isEmpty(blogCommentsDTO.getBlogEntity().getBlogDescription())) {
            holder.mTvSubtitle.setVisibility(View.GONE);
        } else {
            holder.mTvSubtitle.setVisibility(View.VISIBLE);
            holder.mTvSubtitle.setText(blogCommentsDTO.getBlogEntity().getBlogDescription());
        }


        // The format string gets two pieces: with a view count of 12 the first is "浏览12次" followed
        // by four spaces, and the second is the update time rendered by TimeUtils from the
        // "yyyy-MM-dd HH:mm:ss" pattern with "发布" appended.
        String publishTimeText =
                String.format(mContext.getString(R.string.pv_and_publish_time),
                        "浏览" + blogCommentsDTO.getBlogEntity().getViewCount() + "次    ",
                        TimeUtils.getPublishTime(blogCommentsDTO.getBlogEntity().getUpdateTime(), "yyyy-MM-dd HH:mm:ss") + "发布");
        holder.mTvPublishTime.setText(publishTimeText);

        // Blog types 1 to 4 each pick their own label string, background shape and text colour for
        // the badge.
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
            /**
             * 企业认证
             */
            if (!TextUtils.isEmpty(blogCommentsDTO.getUserEntity().getEnterpriseAuth()) && blogCommentsDTO.getUserEntity().getEnterpriseAuth().equals("1")) {
                // Reached only when the enterprise auth value is exactly the string "1"; null,
                // empty or any other value takes the else branch and hides both badge views.
                holder.mTvEnterpriseCertification.setVisibility(View.VISIBLE);
                holder.mIvEnterpriseCertification.setVisibility(View.VISIBLE);
                holder.mTvEnterpriseCertification.setText(blogCommentsDTO.getUserEntity().getEnterpriseName());
            } else {
                holder.mTvEnterpriseCertification.setVisibility(View.GONE);
                holder.mIvEnterpriseCertification.setVisibility(View.GONE);
            }
        } else {
            ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, null);
            holder.mTvUserName.setText("");
            holder.mTvEnterpriseCertification.setVisibility(View.GONE);
            holder.mIvEnterpriseCertification.setVisibility(View.GONE);
        }

        // 供货、求货：标题为商品名，地址和运输方式放在标签里
        if (blogCommentsDTO.getBlogEntity().getBlogType() == 1
                || blogCommentsDTO.getBlogEntity().getBlogType() == 2) {

            // The product name and search key are handed to SearchTextShowUtils together with red
            // as the highlight colour.
            SearchTextShowUtils.showTheText(holder.mTvTitle, blogCommentsDTO.getBlogEntity().getProductName(), key, Color.RED);

            // Vertical scrolling is turned off so the wrapping tag list lays out at full height
            // inside the row instead of scrolling on its own.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            holder.mRvLocation.setLayoutManager(flexboxLayoutManager);
            LocationOrCarInfoAdapter adapter = new LocationOrCarInfoAdapter(mContext);
            // Tags are added in the order send address, receive address, transport name; empty or
            // null values are skipped, so a post with only a transport name shows a single tag.
            List<String> list = new ArrayList<>();
            String sendAddress = blogCommentsDTO.getBlogEntity().getSendAddressDisplay();
            if (!TextUtils.isEmpty(sendAddress)) {
                list.add(sendAddress );
            }
            String receiveAddress = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();
            if (!TextUtils.isEmpty(receiveAddress)) {
                list.add(receiveAddress);
            }
            String transportName = blogCommentsDTO.getBlogEntity().getTransportName();
            if (!TextUtils.isEmpty(transportName)) {
                list.add(transportName);
            }

            adapter.setData(list);
            holder.mRvLocation.setAdapter(adapter);
        } else {
            // 找车、找货：标题为 发货地 → 收货地，标签里只放运输方式
            String startAddress = blogCommentsDTO.getBlogEntity().getSendAddressDisplay();
            // Both addresses are read before the title is cleared; a null address makes contains()
            // throw, which lands in the outer catch.
            String endAddress = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();
            // A failure while building the route title is printed and swallowed, and the title
            // is then left empty.
            holder.mTvTitle.setText("");
            try {
                // Pieces appended to SpanUtils each take the size and colour set right after them,
                // and create() later joins them into one styled string.
                SpanUtils spanUtils = new SpanUtils();
                // "省 - 市 - 区" 形式：市/区 大字显示，省放在括号里小字显示
                if (startAddress.contains(" - ")) {
                    // For "P - C - D" the split gives three parts, so "C - D" is drawn at 16dp in
                    // #333333 followed by "（P）" at 14dp in #BBBBBB; "P - C" gives "C（P）". Only the
                    // first three segments are shown.
                    String[] parts = startAddress.split(" - ");
                    if (parts.length == 2) {
                        spanUtils.append(parts[1]).setFontSize(UIHelper.dip2px(mContext, 16))
                                .setForegroundColor(Color.parseColor("#333333"));
                    } else {
                        spanUtils.append(parts[1] + " - " + parts[2]).setFontSize(UIHelper.dip2px(mContext, 16))
                                .setForegroundColor(Color.parseColor("#333333"));
                    }
                    spanUtils.append("（" + parts[0] + "）").setFontSize(UIHelper.dip2px(mContext, 14))
                            .setForegroundColor(Color.parseColor("#BBBBBB"));
                } else {
                    // Without the " - " separator the whole address is shown large and dark, with
                    // no bracketed part.
                    spanUtils.append(startAddress).setFontSize(UIHelper.dip2px(mContext, 16))
                            .setForegroundColor(Color.parseColor("#333333"));
                }
                // Two spaces on each side separate the location icon, which is decoded from
                // resources and scaled to a 20dp square before being inlined.
                spanUtils.append("  ");
                spanUtils.appendImage(BitmapUtils.zoomImage(BitmapFactory.decodeResource(mContext.getResources(),
                        R.mipmap.icon_location_display), UIHelper.dip2px(mContext, 20), UIHelper.dip2px(mContext, 20)));
                spanUtils.append("  ");
                // The receive address is split and styled by the same rules as the send address.
                if (endAddress.contains(" - ")) {
                    String[] parts = endAddress.split(" - ");
                    if (parts.length == 2) {
                        spanUtils.append(parts[1]).setFontSize(UIHelper.dip2px(mContext, 16))
                                .setForegroundColor(Color.parseColor("#333333"));
                    } else {
                        spanUtils.append(parts[1] + " - " + parts[2]).setFontSize(UIHelper.dip2px(mContext, 16))
                                .setForegroundColor(Color.parseColor("#333333"));
                    }
                    spanUtils.append("（" + parts[0] + "）").setFontSize(UIHelper.dip2px(mContext, 14))
                            .setForegroundColor(Color.parseColor("#BBBBBB"));
                } else {
                    spanUtils.append(endAddress).setFontSize(UIHelper.dip2px(mContext, 16))
                            .setForegroundColor(Color.parseColor("#333333"));
                }
                // Highlighting runs after create() because it needs the final plain text to find
                // the key's offset.
                try {
                    SpannableStringBuilder builder = spanUtils.create();
                    // 高亮搜索关键字
                    int start = key == null ? -1 : builder.toString().indexOf(key);
                    // Only the first occurrence is coloured: for the key "C" in the title "C -
                    // D（P）…", start is 0 and end is 1. An empty key gives start 0 and a
                    // zero-length span, so nothing turns red.
                    if (start >= 0) {
                        int end = key.length() + start;
                        builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    // Reached only if every step above succeeded; otherwise the title keeps the
                    // empty text set before the try.
                    holder.mTvTitle.setText(builder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same non-scrolling wrapping layout as in the supply and demand branch.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            holder.mRvLocation.setLayoutManager(flexboxLayoutManager);
            LocationOrCarInfoAdapter adapter = new LocationOrCarInfoAdapter(mContext);
            // For these types the addresses are already in the title, so only the transport name
            // becomes a tag.
            List<String> list = new ArrayList<>();
            String transportName = blogCommentsDTO.getBlogEntity().getTransportName();
            if (!TextUtils.isEmpty(transportName)) {
                list.add(transportName);
            }

            adapter.setData(list);
            holder.mRvLocation.setAdapter(adapter);
        }

        // A new horizontal layout manager and image adapter are created on every bind, so a
        // recycled row never shares an adapter with the previous item.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        holder.mRvImage.setLayoutManager(linearLayoutManager);
        OliGroupImageAdapter oliGroupImageAdapter = new OliGroupImageAdapter(mContext);
        // The media JSON is parsed by Gson into a List<UploadElementBean> using a TypeToken to
        // keep the generic element type, and the result is handed to the image adapter as
        // returned.
        List<UploadElementBean> uploadElementBeans = (List<UploadElementBean>) JsonUtils.fromJson(blogCommentsDTO.getBlogEntity().getBlogMediaJson(), new TypeToken<List<UploadElementBean>>() {
        }.getType());
        oliGroupImageAdapter.setData(uploadElementBeans);
        // Blog id, blog type and the blog's user id go to the image adapter alongside the media
        // list.
        oliGroupImageAdapter.setBlogId(blogCommentsDTO.getBlogEntity().getBlogId());
        oliGroupImageAdapter.setBolgType(blogCommentsDTO.getBlogEntity().getBlogType());
        oliGroupImageAdapter.setUserId(blogCommentsDTO.getBlogEntity().getUserId());
        holder.mRvImage.setAdapter(oliGroupImageAdapter);

        holder.mIvUserOilGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each click handler reports the position captured at bind time and does nothing while its
        // listener field is null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });

        // The group icon reports to onGotoUserOilClickListener.
        holder.mIvUserOilGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGotoUserOilClickListener != null) {
                    onGotoUserOilClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });

        // The message icon reports through OnMessageIconClickListener, using the same holder, view
        // and position arguments as the row click.
        holder.mIvGyMessage.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onMessageIconClickListener != null) {
                    onMessageIconClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });

        // Long-pressing the description copies it and shows a toast; returning true consumes the
        // event so no click follows the long press.
        holder.mTvSubtitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipBoardUtils.clipToRoard(mContext, blogCommentsDTO.getBlogEntity().getBlogDescription());
                ToastAlone.showToast(mContext, mContext.getString(R.string.already_copy));
                return true;

            }
        });

        // A tap on the description is forwarded to the row, so it triggers the same row-click
        // listener instead of being taken by the subtitle view.
        holder.mTvSubtitle.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                holder.itemView.performClick();
            }
        });

        // The avatar opens the poster's profile only when the row has a user entity; otherwise the
        // tap is ignored.
        holder.mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (blogCommentsDTO.getUserEntity() == null) {
                    return;
                }

                Intent intent = new Intent(mContext, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                // The profile screen receives the poster's id under the "userId" extra key.
                bundle.putString("userId", blogCommentsDTO.getUserEntity().getUserId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * The click handlers read these listener fields when a click happens, not when the row is
     * bound, so a listener set later also reaches rows already on screen.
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

    /**
     * Every child view is looked up once when the holder is created, and later binds reuse the
     * references; the casts require item_supply_layout to contain views of these types under these
     * ids.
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
            mRvLocation = (RecyclerView) view.findViewById(R.id.rv_location);
            mTvPublishTime = (TextView) view.findViewById(R.id.tv_publish_time);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTvLocation = (TextView) view.findViewById(R.id.tv_location);
            mTvSubtitle = (TextView) view.findViewById(R.id.tv_subtitle);
            mRvImage = (RecyclerView) view.findViewById(R.id.rv_image);
            mIvUserHead = (CircleImageView) view.findViewById(R.id.iv_user_head);
            mTvUserName = (TextView) view.findViewById(R.id.tv_user_name);
            mIvGyMessage = (ImageView) view.findViewById(R.id.iv_gy_message);
            mIvUserOilGroup = (ImageView) view.findViewById(R.id.iv_user_oil_group);
            mTvBlogType = (TextView) view.findViewById(R.id.tv_blog_type);
            mIvEnterpriseCertification = (ImageView) view.findViewById(R.id.iv_enterprise_certification);
            mTvEnterpriseCertification = (TextView) view.findViewById(R.id.tv_enterprise_certification);
        }
    }

    /**
     * The key is read only during binding, so rows already on screen keep their old highlight
     * until they are bound again.
     */
    public void setSearchKey(String key) {
        this.key = key;
    }

}

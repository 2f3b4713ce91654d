/*
 * Renders a list of blog posts (supply, demand, looking for a car, looking for goods) as
 * RecyclerView rows. onBindItemViewHolder reads one BlogCommentsBean and fills the type badge, the
 * poster's avatar and certification, the view count and publish time, and a styled route title
 * from the send and receive addresses. It also builds two nested lists per row: transport-name
 * chips and media thumbnails parsed from JSON. Taps on the row, the oil-group icon and the message
 * icon go to three optional callbacks that the caller registers through setters; a callback still
 * null at click time makes that tap do nothing.
 */
package com.mimerex.jieyou.ui.main.accept_for_carriage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.mimerex.jieyou.utils.BitmapUtils;
import com.mimerex.jieyou.utils.ClipBoardUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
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

public class LookingForGoodsAdapter extends HeadFootBaseAdapter<LookingForGoodsAdapter.MyVideoViewHolder, FindBlogByTypeBean.BlogCommentsBean> {

    /**
     * Called with the row's holder, the tapped view and the bind-time position when the oil-group
     * icon is tapped.
     */
    private OnAdapterItemClickListener onGotoUserOilClickListener;
    /**
     * Receives taps on the message icon with the same holder, view and position arguments.
     */
    private OnMessageIconClickListener onMessageIconClickListener;
    /**
     * Receives taps on the whole row, and also taps on the subtitle, which are forwarded to the
     * row.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public LookingForGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<FindBlogByTypeBean.BlogCommentsBean> userBlogRecommendsAll) {
        // Only the list reference is stored, so later changes to the caller's list show up here;
        // no notify call is made in this method, so the caller must refresh the view.
        this.data = userBlogRecommendsAll;
    }

    /**
     * 创建内容ViewHolder
     */
    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's root params resolve.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_look_for_goods_layout, parent, false);
        return new MyVideoViewHolder(v);
    }

    /**
     * 绑定内容数据
     */
    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        // Every item must have a non-null blog entity, because it is dereferenced below without a
        // check; the user entity, by contrast, may be null.
        FindBlogByTypeBean.BlogCommentsBean blogCommentsDTO = data.get(position);

        // A null or empty description hides the subtitle with GONE, so it takes no space and the
        // route title sits directly above the lists.
        if (TextUtils.isEmpty(blogCommentsDTO.getBlogEntity().getBlogDescription()))
        holder.mTvSubtitle.setVisibility(View.GONE);
        else {
            holder.mTvSubtitle.setVisibility(View.VISIBLE);
            holder.mTvSubtitle.setText(blogCommentsDTO.getBlogEntity().getBlogDescription());
        }

        //blogType;//1供、2求、3想找车、4想找货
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
            // The avatar URL is built from the user id together with the user's update time.
            ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, PathMangerUtils.getUserHeadUrl(blogCommentsDTO.getUserEntity().getUserId(), blogCommentsDTO.getUserEntity().getUpdateTime()));
            holder.mTvUserName.setText(blogCommentsDTO.getUserEntity().getNickName());

            // Only the exact string "1" shows the enterprise badge and name; null, empty or any
            // other value hides both views, which also clears a badge left from a recycled row.
            if (!TextUtils.isEmpty(blogCommentsDTO.getUserEntity().getEnterpriseAuth()) &&
                    blogCommentsDTO.getUserEntity().getEnterpriseAuth().equals("1")) {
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

        // Two arguments fill the format resource: for a view count of 12 the first is "浏览12次"
        // followed by four spaces, and the second is the formatted update time followed by "发布".
        String pvAndPublishText = String.format(mContext.getString(R.string.pv_and_publish_time),
                "浏览" + blogCommentsDTO.getBlogEntity().getViewCount() + "次" + "    ",
                TimeUtils.getPublishTime(blogCommentsDTO.getBlogEntity().getUpdateTime(), "yyyy-MM-dd HH:mm:ss") + "发布");
        holder.mTvPublishTime.setText(pvAndPublishText);

        String sendAddressDisplay = blogCommentsDTO.getBlogEntity().getSendAddressDisplay();
        String receiveAddressDisplay = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();

        // Any exception while building the title is caught and printed, for example a null
        // address, and mTvTitle then keeps whatever text it already had.
        try {
            SpanUtils spanUtils = new SpanUtils();

            // A display such as "A - B - C" splits into three parts and renders "B - C" large and
            // dark, then "（A）" smaller and light grey; "A - B" renders "B（A）". Parts past the
            // third are dropped.
            if (sendAddressDisplay.contains(" - ")) {
                String[] strings = sendAddressDisplay.split(" - ");
                //只有市和区
                if (strings.length == 2) {
                    // dip2px turns 16dp into pixels, so the span font size follows screen density.
                    spanUtils.append(strings[1]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                }
                //有省市区
                else {
                    // When there are not exactly two parts, the third is read without checking the
                    // count; a display ending in " - " splits to a single part, and the resulting
                    // index exception is handled by the catch below.
                    spanUtils.append(strings[1] + " - " + strings[2]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                }

                spanUtils.append("（" + strings[0] + "）").setFontSize(UIHelper.dip2px(mContext, 14)).setForegroundColor(Color.parseColor("#BBBBBB"));
            } else {
                // Without the " - " separator the whole address is shown in the large dark style
                // with no grey suffix.
                spanUtils.append(sendAddressDisplay).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
            }

            spanUtils.append("  ");

            // The location icon is decoded and scaled to a 20dp square on every bind, then placed
            // between the send and receive addresses with two spaces on each side.
            spanUtils.appendImage(BitmapUtils.zoomImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_location_display), UIHelper.dip2px(mContext, 20), UIHelper.dip2px(mContext, 20)));

            spanUtils.append("  ");

            // The receive address uses the same split and styling rules as the send address.
            if (receiveAddressDisplay.contains(" - ")) {
                String[] strings = receiveAddressDisplay.split(" - ");
                //只有市和区
                if (strings.length == 2) {
                    spanUtils.append(strings[1]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                }
                //有省市区
                else {
                    spanUtils.append(strings[1] + " - " + strings[2]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                }

                spanUtils.append("（" + strings[0] + "）").setFontSize(UIHelper.dip2px(mContext, 14)).setForegroundColor(Color.parseColor("#BBBBBB"));
            } else {
                spanUtils.append(receiveAddressDisplay).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
            }

            holder.mTvTitle.setText(spanUtils.create());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new wrapping flexbox manager is created on each bind; vertical scrolling is switched
        // off so the chip list never scrolls inside the row.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        holder.mRvCarInfo.setLayoutManager(flexboxLayoutManager);

        LocationOrCarInfoAdapter adapter = new LocationOrCarInfoAdapter(mContext);

        // The chip list holds at most one entry, the transport name, and is left empty when that
        // name is null or empty.
        List<String> carInfos = new ArrayList<>();

        String type = blogCommentsDTO.getBlogEntity().getTransportName();

        if (!TextUtils.isEmpty(type)) {
            carInfos.add(type);
        }

        adapter.setData(carInfos);

        holder.mRvCarInfo.setAdapter(adapter);

        // The media thumbnails scroll horizontally in a single line.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        holder.mRvImage.setLayoutManager(linearLayoutManager);

        OliGroupImageAdapter attachmentAdapter = new OliGroupImageAdapter(mContext);

        // Gson's TypeToken keeps the generic element type, so the JSON array becomes a list of
        // UploadElementBean rather than untyped maps.
        List<UploadElementBean> blogMedias = JsonUtils.fromJson(blogCommentsDTO.getBlogEntity().getBlogMediaJson(), new TypeToken<List<UploadElementBean>>() {
        }.getType());

        attachmentAdapter.setData(blogMedias);
        // The blog id, blog type and poster's user id are handed to the image adapter together
        // with the media list.
        attachmentAdapter.setBlogId(blogCommentsDTO.getBlogEntity().getBlogId());
        attachmentAdapter.setBolgType(blogCommentsDTO.getBlogEntity().getBlogType());
        attachmentAdapter.setUserId(blogCommentsDTO.getBlogEntity().getUserId());
        holder.mRvImage.setAdapter(attachmentAdapter);


        // Listeners are set again on every bind and capture this bind's position and item, so a
        // callback receives the position as it was at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    // Passing the holder and the clicked view lets one callback tell which row and
                    // which view were tapped.
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });

        // 点击了油号圈用户
        holder.mIvUserOilGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same null check as the row listener: with no callback registered, the tap is
                // ignored.
                if (onGotoUserOilClickListener != null) {
                    onGotoUserOilClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });

        // 点击了留言的字
        holder.mIvGyMessage.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onMessageIconClickListener != null) {
                    onMessageIconClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });

        // Long-pressing copies the full description and shows a toast; returning true consumes the
        // event, so no click follows the long press.
        holder.mTvSubtitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipBoardUtils.clipToRoard(mContext, blogCommentsDTO.getBlogEntity().getBlogDescription());
                ToastAlone.showToast(mContext, mContext.getString(R.string.already_copy));
                return true;
            }
        });

        // The subtitle has its own listeners, so it takes the touch itself; performClick forwards
        // a normal tap to the row listener so tapping the text acts like tapping the row.
        holder.mTvSubtitle.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                holder.itemView.performClick();
            }
        });

        // 点击了被照片跳转到好友详情的时候
        holder.mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // A post without a user entity has nothing to open, so the tap on the avatar ends
                // here.
                if (blogCommentsDTO.getUserEntity() == null) {
                    return;
                }
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                // UserInfoActivity receives the poster's id in the extras under the key "userId".
                bundle.putString("userId", blogCommentsDTO.getUserEntity().getUserId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Registers the oil-group callback; rows bound before this call still use the listener objects
     * created at that bind, and those read the field only when tapped.
     */
    public void setOnGotoUserOilClickListener(OnAdapterItemClickListener onGotoUserOilClickListener) {
        this.onGotoUserOilClickListener = onGotoUserOilClickListener;
    }

    /**
     * Replaces any earlier message-icon callback; passing null turns those taps off.
     */
    public void setOnMessageIconClickListener(OnMessageIconClickListener onMessageIconClickListener) {
        this.onMessageIconClickListener = onMessageIconClickListener;
    }

    /**
     * 内容ViewHolder
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder {

        /**
         * All views are looked up once in the constructor so that binding never searches the view
         * tree.
         */
        private final TextView mTvPublishTime;
        private TextView mTvBlogType;
        private CircleImageView mIvUserHead;
        private TextView mTvUserName;
        private ImageView mIvGyMessage;
        private ImageView mIvEnterpriseCertification;
        private TextView mTvEnterpriseCertification;
        private ImageView mIvUserOilGroup;
        private TextView mTvSubtitle;
        private TextView mTvTitle;
        private RecyclerView mRvImage;
        private RecyclerView mRvCarInfo;

        /**
         * Every id must exist in item_look_for_goods_layout; a missing id leaves its field null
         * and binding would then fail.
         */
        MyVideoViewHolder(View itemView) {
            super(itemView);

            mRvCarInfo = itemView.findViewById(R.id.rv_car_info);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvSubtitle = itemView.findViewById(R.id.tv_subtitle);
            mRvImage = itemView.findViewById(R.id.rv_image);
            mIvUserHead = itemView.findViewById(R.id.iv_user_head);
            mTvUserName = itemView.findViewById(R.id.tv_user_name);
            mIvGyMessage = itemView.findViewById(R.id.iv_gy_message);
            mIvUserOilGroup = itemView.findViewById(R.id.iv_user_oil_group);
            mTvPublishTime = itemView.findViewById(R.id.tv_publish_time);
            mTvBlogType = itemView.findViewById(R.id.tv_blog_type);
            mIvEnterpriseCertification = itemView.findViewById(R.id.iv_enterprise_certification);
            mTvEnterpriseCertification = itemView.findViewById(R.id.tv_enterprise_certification);
        }
    }


    /**
     * Registers the whole-row callback, which subtitle taps also reach through performClick.
     */
    public void setOnAdapterItemClickListener(OnAdapterItemClickListener adapterItemClickListener) {
        onAdapterItemClickListener = adapterItemClickListener;
    }
}

/*
 * Binds posting cards for a RecyclerView, one row per BlogCommentsBean. Each bind sets a type
 * badge, an optional description, a view-count and publish-time line, and the author's avatar,
 * name and enterprise badge. It also builds a styled route title and two nested lists, created
 * fresh each time, for the transport name and for the media parsed from JSON. Taps on the row, the
 * group icon and the message icon go to three optional listeners, read at click time, so they may
 * be set before or after binding. The avatar opens UserInfoActivity itself.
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

public class LookingForCarAdapter extends HeadFootBaseAdapter<LookingForCarAdapter.MyVideoViewHolder, FindBlogByTypeBean.BlogCommentsBean> {


    /**
     * Each of the three listeners stays null until its setter is called, and while it is null the
     * matching tap does nothing. This one receives taps on the group icon.
     */
    private OnAdapterItemClickListener onGotoUserOilClickListener;
    private OnMessageIconClickListener onMessageIconClickListener;
    private OnAdapterItemClickListener onAdapterItemClickListener;

    public LookingForCarAdapter(Context context) {
        super(context);
    }


    @Override
    public void setData(List<FindBlogByTypeBean.BlogCommentsBean> data) {
        // Keeps the caller's list itself, not a copy, and requests no redraw. onBindItemViewHolder
        // indexes it directly, so it must hold an item for every position that gets bound.
        this.data = data;

    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_look_for_car_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {

        // getBlogEntity() is dereferenced throughout with no null check, so every item must carry
        // a blog entity.
        FindBlogByTypeBean.BlogCommentsBean blogCommentsDTO = data.get(position);

        //设置发布类型
        if (blogCommentsDTO.getBlogEntity().getBlogType() == 1) {
            // Types 1 to 4 each get their own label, background and text colour. Any other value
            // sets nothing, so a recycled holder keeps the badge of the posting it showed before.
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
        //设置副标题
        if (TextUtils.isEmpty(blogCommentsDTO.getBlogEntity().getBlogDescription())) {
            // A null or empty description hides the subtitle. The else branch must make it visible
            // again, because a recycled holder may have hidden it for an earlier item.
            holder.mTvSubtitle.setVisibility(View.GONE);
        } else {
            holder.mTvSubtitle.setVisibility(View.VISIBLE);
            holder.mTvSubtitle.setText(blogCommentsDTO.getBlogEntity().getBlogDescription());
        }


        //浏览次数和发布时间
        String blogViewCount = "浏览"+blogCommentsDTO.getBlogEntity().getViewCount()+"次" + "    ";
        // For a view count of 12 the first piece reads "浏览12次    " with trailing spaces. The
        // update time goes to TimeUtils.getPublishTime with the yyyy-MM-dd HH:mm:ss pattern and
        // gets 发布 appended. Both pieces then fill the two placeholders of pv_and_publish_time.
        String blogUpdateTime = TimeUtils.getPublishTime(blogCommentsDTO.getBlogEntity().getUpdateTime(),"yyyy-MM-dd HH:mm:ss") + "发布";
        String publishInfo = String.format(mContext.getString(R.string.pv_and_publish_time), blogViewCount, blogUpdateTime);
        holder.mTvPublishTime.setText(publishInfo);
        //设置头像
        if (blogCommentsDTO.getUserEntity() != null) {
            // The avatar URL is built from the user id together with the user's update time.
            ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, PathMangerUtils.getUserHeadUrl(blogCommentsDTO.getUserEntity().getUserId(), blogCommentsDTO.getUserEntity().getUpdateTime()));
            //用户名
            holder.mTvUserName.setText(blogCommentsDTO.getUserEntity().getNickName());


            // The enterprise badge and name show only when enterpriseAuth is exactly "1"; a null,
            // empty or other value hides both views.
            if (!TextUtils.isEmpty(blogCommentsDTO.getUserEntity().getEnterpriseAuth()) && blogCommentsDTO.getUserEntity().getEnterpriseAuth().equals("1")) {
                holder.mTvEnterpriseCertification.setVisibility(View.VISIBLE);
                holder.mIvEnterpriseCertification.setVisibility(View.VISIBLE);
                holder.mTvEnterpriseCertification.setText(blogCommentsDTO.getUserEntity().getEnterpriseName());


            } else {

                holder.mTvEnterpriseCertification.setVisibility(View.GONE);
                holder.mIvEnterpriseCertification.setVisibility(View.GONE);


            }
        } else {
            // Without a user entity the avatar is loaded with a null URL and the name and badge
            // are cleared, so a recycled row shows nothing of an earlier author.
            ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, null);
            holder.mTvUserName.setText("");
            holder.mTvEnterpriseCertification.setVisibility(View.GONE);
            holder.mIvEnterpriseCertification.setVisibility(View.GONE);
        }





        //设置地址
        String sendAddressDisplay = blogCommentsDTO.getBlogEntity().getSendAddressDisplay();
        String receiveAddressDisplay = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();


        // Each address is split on " - ". With two parts, "A - B" shows B large and dark, then
        // "（A）" small and grey. With three parts, "A - B - C" shows "B - C", then "（A）", and any
        // parts past the third are dropped. An address without the separator is shown whole. Any
        // exception, such as one from a null address, is caught and printed, and mTvTitle keeps
        // the text it had.
        try {
            SpanUtils spanUtils = new SpanUtils();
            if (sendAddressDisplay.contains(" - ")) {
                String[] sendAddressSplits = sendAddressDisplay.split(" - ");
                if (sendAddressSplits.length == 2) {
                    spanUtils.append(sendAddressSplits[1]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                } else {
                    spanUtils.append(sendAddressSplits[1] + " - " + sendAddressSplits[2]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                }
                spanUtils.append("（" + sendAddressSplits[0] + "）").setFontSize(UIHelper.dip2px(mContext, 14)).setForegroundColor(Color.parseColor("#BBBBBB"));
            } else {
                spanUtils.append(sendAddressDisplay).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
            }

            spanUtils.append("  ");
            // Between the two addresses sits the location icon, decoded from resources and scaled
            // to dip2px(20) on each side, with two spaces on either side of it.
            spanUtils.appendImage(BitmapUtils.zoomImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_location_display), UIHelper.dip2px(mContext, 20), UIHelper.dip2px(mContext, 20)));
            spanUtils.append("  ");

            if (receiveAddressDisplay.contains(" - ")) {
                String[] receiveAddressSplits = receiveAddressDisplay.split(" - ");
                if (receiveAddressSplits.length == 2) {
                    spanUtils.append(receiveAddressSplits[1]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                } else {
                    spanUtils.append(receiveAddressSplits[1] + " - " + receiveAddressSplits[2]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                }
                spanUtils.append("（" + receiveAddressSplits[0] + "）").setFontSize(UIHelper.dip2px(mContext, 14)).setForegroundColor(Color.parseColor("#BBBBBB"));
            } else {
                spanUtils.append(receiveAddressDisplay).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));

            }
            holder.mTvTitle.setText(spanUtils.create());
        } catch (Exception e) {
            e.printStackTrace();
        }


        //设置车型和其他信息（横向排列，自动换行）
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext, 0, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        holder.mRvCarInfo.setLayoutManager(flexboxLayoutManager);
        LocationOrCarInfoAdapter locationOrCarInfoAdapter = new LocationOrCarInfoAdapter(mContext);
        List<String> list = new ArrayList<>();

        String carInfo = blogCommentsDTO.getBlogEntity().getTransportName();

        // Only a non-empty transport name becomes a tag; otherwise the nested list gets an empty
        // list and shows no tags.
        if (!TextUtils.isEmpty(carInfo)) {
            list.add(carInfo);
        }
        locationOrCarInfoAdapter.setData(list);
        holder.mRvCarInfo.setAdapter(locationOrCarInfoAdapter);

        //设置图片
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.mRvImage.setLayoutManager(linearLayoutManager);
        OliGroupImageAdapter oliGroupImageAdapter = new OliGroupImageAdapter(mContext);

        // The media list is read from the blog's JSON field as a List<UploadElementBean>. The blog
        // id, blog type and owner's user id are handed to the image adapter along with it.
        oliGroupImageAdapter.setData(JsonUtils.fromJson(blogCommentsDTO.getBlogEntity().getBlogMediaJson(), new TypeToken<List<UploadElementBean>>() {
        }.getType()));
        oliGroupImageAdapter.setBlogId(blogCommentsDTO.getBlogEntity().getBlogId());
        oliGroupImageAdapter.setBolgType(blogCommentsDTO.getBlogEntity().getBlogType());
        oliGroupImageAdapter.setUserId(blogCommentsDTO.getBlogEntity().getUserId());
        holder.mRvImage.setAdapter(oliGroupImageAdapter);


        //为item设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });


        //为跳转到圈子设置点击监听事件
        holder.mIvUserOilGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGotoUserOilClickListener != null) {
                    onGotoUserOilClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });
        //为消息设置点击监听事件
        holder.mIvGyMessage.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                if (onMessageIconClickListener != null) {
                    onMessageIconClickListener.onAdapterItemClickListener(holder, view, position);
                }
            }
        });


        //为副标题设置长按事件
        holder.mTvSubtitle.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press copies the full description and shows a toast. Returning true consumes
            // the gesture, so the subtitle's click handler does not also fire on release.
            @Override
            public boolean onLongClick(View view) {

                ClipBoardUtils.clipToRoard(mContext, blogCommentsDTO.getBlogEntity().getBlogDescription());
                ToastAlone.showToast(mContext, mContext.getString(R.string.already_copy));

                return true;
            }
        });

        //为副标题设置点击事件
        holder.mTvSubtitle.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                // Because the subtitle has its own listeners it would otherwise take the tap, so
                // the tap is forwarded to the row and reaches onAdapterItemClickListener as a row
                // click.
                holder.itemView.performClick();
            }
        });


        //为头像添加点击事件
        holder.mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                // A posting without a user entity opens nothing. Otherwise UserInfoActivity starts
                // with the user id under the "userId" extra key.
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




    //设置跳转圈子的点击事件
    public void setOnGotoUserOilClickListener(OnAdapterItemClickListener onGotoUserOilClickListener){
        // Like the other two setters, this only stores the reference. Rows that are already bound
        // pick it up on their next tap, because the handlers read the field at click time.
        this.onGotoUserOilClickListener = onGotoUserOilClickListener;

    }



    //设置消息的点击事件

    public void setOnMessageIconClickListener(OnMessageIconClickListener onMessageIconClickListener){
        this.onMessageIconClickListener = onMessageIconClickListener;

    }

    //设置item的点击事件
    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener){
        this.onAdapterItemClickListener = onAdapterItemClickListener;

    }


    /**
     * Holds the views of item_look_for_car_layout, looked up once in the constructor so every bind
     * reuses them. mRvCarInfo and mRvImage are nested lists whose layout manager and adapter are
     * replaced on each bind.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mRvCarInfo;
        private TextView mTvTitle;
        private TextView mTvSubtitle;
        private RecyclerView mRvImage;
        private CircleImageView mIvUserHead;
        private TextView mTvUserName;
        private ImageView mIvGyMessage;
        private ImageView mIvUserOilGroup;
        private TextView mTvBlogType;
        private TextView mTvPublishTime;

        private ImageView mIvEnterpriseCertification;
        private TextView mTvEnterpriseCertification;


        MyVideoViewHolder(View view) {
            super(view);
            mRvCarInfo = view.findViewById(R.id.rv_car_info);
            mTvTitle = view.findViewById(R.id.tv_title);
            mTvSubtitle = view.findViewById(R.id.tv_subtitle);
            mRvImage = view.findViewById(R.id.rv_image);
            mIvUserHead = view.findViewById(R.id.iv_user_head);
            mTvUserName = view.findViewById(R.id.tv_user_name);
            mIvGyMessage = view.findViewById(R.id.iv_gy_message);
            mIvUserOilGroup = view.findViewById(R.id.iv_user_oil_group);
            mTvBlogType = view.findViewById(R.id.tv_blog_type);
            mTvPublishTime = view.findViewById(R.id.tv_publish_time);

            mIvEnterpriseCertification = view.findViewById(R.id.iv_enterprise_certification);
            mTvEnterpriseCertification = view.findViewById(R.id.tv_enterprise_certification);


        }
    }

}

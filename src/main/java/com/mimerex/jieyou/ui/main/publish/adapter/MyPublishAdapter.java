/*
 * Binds a user's own posts into list rows. Each row shows a coloured type label, the month and
 * zero-padded day of the update time, a title, a wrapping row of address or transport chips, the
 * description, a horizontal media strip and, when there are any, the post's comments. Every bind
 * builds fresh layout managers and nested adapters for the three inner lists from the post at that
 * position. Taps are not handled here; they go to four optional listeners set through the setters,
 * and the row position they receive is the one captured when the row was bound.
 */
package com.mimerex.jieyou.ui.main.publish.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.GetUserBlogsBean;
import com.mimerex.jieyou.model.databean.BlogCommentEntityBean;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.mine.adapter.CommentAdapter;
import com.mimerex.jieyou.ui.main.mine.adapter.OliGroupImageAdapter;
import com.mimerex.jieyou.ui.main.mine.popupwindow.ComplyAndDeleteWindows;
import com.mimerex.jieyou.utils.BitmapUtils;
import com.mimerex.jieyou.utils.ClipBoardUtils;
import com.mimerex.jieyou.utils.SpanUtils;
import com.mimerex.jieyou.utils.TimeUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.OnReplyCommentListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rows come from the base class field data, which setData replaces; every listener may stay null,
 * and each tap checks for null before calling it.
 */
public class MyPublishAdapter extends HeadFootBaseAdapter<MyPublishAdapter.MyVideoViewHolder, GetUserBlogsBean.BlogCommentsBean> {
    /**
     * Called with the bind-time row position and the comment when someone taps a comment that is
     * not the current user's.
     */
    private OnReplyCommentListener onReplyCommentListener;
    /**
     * Called with the holder, the tapped view and the bind-time position when the row is tapped,
     * including taps forwarded from the description.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Called with the holder and bind-time position when a row's comment button is tapped.
     */
    private OnAdapterItemClickListener onCommentClickListener;

    /**
     * Swaps in the list by reference and does not notify the list view, so the caller must trigger
     * a refresh afterwards.
     */
    public void setData(List<GetUserBlogsBean.BlogCommentsBean> data) {
        this.data = data;
    }

    /**
     * Gets the bind-time row position and the comment when the current user picks delete on their
     * own comment; it shares the reply listener's type.
     */
    private OnReplyCommentListener onDeleteCommentListener;

    public MyPublishAdapter(Context context) {
        super(context);
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_my_publish_layout, parent, false);
        return new MyVideoViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        GetUserBlogsBean.BlogCommentsBean blogCommentsDTO = data.get(position);
        // Types 1 to 4 each pick their own label text, background and colour. Any other type sets
        // none of them, so the label keeps whatever an earlier bind of this recycled holder gave
        // it.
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
        // The update time is parsed with the pattern yyyy-MM-dd HH:mm:ss, and only its month and
        // day are shown.
        Date date = TimeUtils.stringToDate(blogCommentsDTO.getBlogEntity().getUpdateTime(), "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months count from zero, and the two ints are added before the text is appended:
        // an update in March gives 2 + 1, shown as "3月".
        holder.mTvMonth.setText(calendar.get(Calendar.MONTH) + 1 + "月");
        // The day of month goes into this view, padded to two digits: day 5 shows as "05", day 23
        // as "23".
        holder.mTvYear.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)).length() == 1 ? "0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        // Types 1 and 2 use the product name as the title and show both addresses and the
        // transport as chips. Every other type builds an address title instead and keeps only the
        // transport chip.
        if (blogCommentsDTO.getBlogEntity().getBlogType() == 1 || blogCommentsDTO.getBlogEntity().getBlogType() == 2) {
            holder.mTvTitle.setText(blogCommentsDTO.getBlogEntity().getProductName());
            // Chips flow left to right and wrap onto new lines. Vertical scrolling is switched off
            // so the chip list does not scroll on its own inside the row.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            holder.mRvLocation.setLayoutManager(layoutManager);
            LocationOrCarInfoAdapter adapter = new LocationOrCarInfoAdapter(mContext);
            // Empty or null values are skipped, so the list holds zero to three chips in the order
            // send, receive, transport.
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
            adapter.setData(list);
            holder.mRvLocation.setAdapter(adapter);
        } else {
            String sendAddressDisplay = blogCommentsDTO.getBlogEntity().getSendAddressDisplay();
            String receiveAddressDisplay = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();

            // If any step throws, for example on a null address, the exception is only printed and
            // the title keeps the text from this holder's previous bind.
            try {
                SpanUtils spanUtils = new SpanUtils();
                // An address containing " - " is shown from its second part on in large dark text,
                // followed by the first part in small grey full-width brackets. For example, "A -
                // B" becomes "B（A）" and "A - B - C" becomes "B - C（A）"; parts after the third are
                // dropped. An address without the separator is shown whole in large dark text.
                if (sendAddressDisplay.contains(" - ")) {
                    String[] split = sendAddressDisplay.split(" - ");
                    if (split.length == 2) {
                        spanUtils.append(split[1])
                                .setFontSize(UIHelper.dip2px(mContext, 16))
                                .setForegroundColor(Color.parseColor("#333333"));
                    } else {
                        spanUtils.append(split[1] + " - " + split[2])
                                .setFontSize(UIHelper.dip2px(mContext, 16))
                                .setForegroundColor(Color.parseColor("#333333"));
                    }
                    spanUtils.append("（" + split[0] + "）")
                            .setFontSize(UIHelper.dip2px(mContext, 14))
                            .setForegroundColor(Color.parseColor("#BBBBBB"));
                } else {
                    spanUtils
                            .append(sendAddressDisplay)
                            .setFontSize(UIHelper.dip2px(mContext, 16))
                            .setForegroundColor(Color.parseColor("#333333"));
                }

                // Spaces on each side of a location icon separate the send and receive addresses.
                // The icon is decoded from resources and scaled to 20dp square on every bind.
                spanUtils.append("  ");
                spanUtils.appendImage(
                        BitmapUtils.zoomImage(BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.mipmap.icon_location_display),
                                UIHelper.dip2px(mContext, 20),
                                UIHelper.dip2px(mContext, 20)));
                spanUtils.append("  ");
                // The receive address follows the same splitting rules as the send address.
                if (receiveAddressDisplay.contains(" - ")) {
                    String[] split = receiveAddressDisplay.split(" - ");
                    if (split.length == 2) {
                        spanUtils.append(split[1])
                                .setFontSize(UIHelper.dip2px(mContext, 16))
                                .setForegroundColor(Color.parseColor("#333333"));
                    } else {
                        spanUtils.append(split[1] + " - " + split[2])
                                .setFontSize(UIHelper.dip2px(mContext, 16))
                                .setForegroundColor(Color.parseColor("#333333"));
                    }
                    spanUtils.append("（" + split[0] + "）")
                            .setFontSize(UIHelper.dip2px(mContext, 14))
                            .setForegroundColor(Color.parseColor("#BBBBBB"));
                } else {
                    spanUtils
                            .append(receiveAddressDisplay)
                            .setFontSize(UIHelper.dip2px(mContext, 16))
                            .setForegroundColor(Color.parseColor("#333333"));
                }
                // The title is set only after every span has been appended, so a failure midway
                // never leaves a partial title.
                holder.mTvTitle.setText(spanUtils.create());
            } catch (Exception e) {
                e.printStackTrace();
            }

            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            holder.mRvLocation.setLayoutManager(layoutManager);
            LocationOrCarInfoAdapter adapter = new LocationOrCarInfoAdapter(mContext);
            List<String> list = new ArrayList<>();
            // In this branch only the transport name becomes a chip, since both addresses are
            // already in the title.
            String transportName = blogCommentsDTO.getBlogEntity().getTransportName();
            if (!TextUtils.isEmpty(transportName)) {
                list.add(transportName);
            }
            adapter.setData(list);
            holder.mRvLocation.setAdapter(adapter);
        }
        // The description line collapses when empty, so it takes no space in the row.
        if (TextUtils.isEmpty(blogCommentsDTO.getBlogEntity().getBlogDescription())) {
            holder.mTvSubtitle.setVisibility(View.GONE);
        } else {
            holder.mTvSubtitle.setVisibility(View.VISIBLE);
            holder.mTvSubtitle.setText(blogCommentsDTO.getBlogEntity().getBlogDescription());
        }

        // Media scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        holder.mRvImage.setLayoutManager(linearLayoutManager);
        OliGroupImageAdapter oliGroupImageAdapter = new OliGroupImageAdapter(mContext);
        // The post's media JSON is parsed into a list of upload elements for the strip. The post's
        // id, type and owner id are passed along with it.
        oliGroupImageAdapter.setData(JsonUtils.fromJson(blogCommentsDTO.getBlogEntity().getBlogMediaJson(), new TypeToken<List<UploadElementBean>>() {
        }.getType()));
        oliGroupImageAdapter.setBlogId(blogCommentsDTO.getBlogEntity().getBlogId());
        oliGroupImageAdapter.setBolgType(blogCommentsDTO.getBlogEntity().getBlogType());
        oliGroupImageAdapter.setUserId(blogCommentsDTO.getBlogEntity().getUserId());
        holder.mRvImage.setAdapter(oliGroupImageAdapter);

        List<BlogCommentEntityBean> blogCommentEntities = blogCommentsDTO.getBlogCommentEntities();
        // The comment list is shown only when the post has at least one comment; otherwise it is
        // hidden and no adapter is set on it.
        if (blogCommentEntities != null && blogCommentEntities.size() > 0) {
            holder.mRvComment.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            holder.mRvComment.setLayoutManager(manager);
            // The comment adapter gets the post's comment list itself, and the click handler below
            // indexes that same list with the tapped child's position.
            CommentAdapter commentAdapter = new CommentAdapter(mContext);
            commentAdapter.setData(blogCommentEntities);
            holder.mRvComment.setAdapter(commentAdapter);
            commentAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
                @Override
                public void onAdapterItemClickListener(RecyclerView.ViewHolder commentHolder, View view, int childPosition) {
                    // A comment whose author id equals the current user id opens a copy-and-delete
                    // popup, dropped from the tapped view and shifted by two dimension resources.
                    // A comment by anyone else, or with no author id, goes to the reply listener.
                    if (!TextUtils.isEmpty(blogCommentEntities.get(childPosition).getFromUserId()) && blogCommentEntities.get(childPosition).getFromUserId().equals(AppConfig.currentUserId)) {//判断是否为我的评论
                        // The cast means this path needs the adapter to have been built with a
                        // BaseActivity as its context.
                        ComplyAndDeleteWindows windows = new ComplyAndDeleteWindows((BaseActivity) mContext);
                        windows.showAsDropDown(view, mContext.getResources().getDimensionPixelOffset(R.dimen.dp_99), -mContext.getResources().getDimensionPixelOffset(R.dimen.dp_112));
                        windows.setOnCopyClickListener(new onFastDisableClickListener() {
                            @Override
                            protected void onUserClick(View v) {
                                // Copies the comment text to the clipboard and confirms with a
                                // toast.
                                ClipBoardUtils.clipToRoard(mContext, blogCommentEntities.get(childPosition).getCommentContent());
                                ToastAlone.showToast(mContext, mContext.getString(R.string.already_copy));
                            }
                        });
                        windows.setOnDeleteClickListener(new onFastDisableClickListener() {
                            @Override
                            protected void onUserClick(View v) {
                                if (onDeleteCommentListener != null) {
                                    // Reports the post's bind-time position together with the
                                    // chosen comment.
                                    onDeleteCommentListener.replyComment(position, blogCommentEntities.get(childPosition));
                                }
                            }
                        });
                    } else {
                        if (onReplyCommentListener != null) {
                            onReplyCommentListener.replyComment(position, blogCommentEntities.get(childPosition));
                        }
                    }
                }
            });
        } else {
            holder.mRvComment.setVisibility(View.GONE);
        }


        // The position is the one captured when the row was bound; it is not read again at tap
        // time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });
        // A long press copies the full description. Returning true consumes the press, so no click
        // follows it.
        holder.mTvSubtitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipBoardUtils.clipToRoard(mContext, blogCommentsDTO.getBlogEntity().getBlogDescription());
                ToastAlone.showToast(mContext, mContext.getString(R.string.already_copy));
                return true;
            }
        });
        // A plain tap on the description acts like a tap on the row and reaches the row listener.
        holder.mTvSubtitle.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                holder.itemView.performClick();
            }
        });
        // The comment button reports the same holder and bind-time position as a row tap, but to
        // its own listener.
        holder.mBtnComment.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onCommentClickListener != null) {
                    onCommentClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });
    }

    public void setOnReplyCommentListener(OnReplyCommentListener onReplyCommentListener) {
        this.onReplyCommentListener = onReplyCommentListener;
    }

    public void setOnDeleteCommentListener(OnReplyCommentListener onDeleteCommentListener) {
        this.onDeleteCommentListener = onDeleteCommentListener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    public void setOnCommentClickListener(OnAdapterItemClickListener onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvBlogType;
        /**
         * Receives the two-digit day of month during binding.
         */
        private TextView mTvYear;
        private TextView mTvMonth;
        private TextView mTvTitle;
        private RecyclerView mRvLocation;
        private TextView mTvSubtitle;
        private RecyclerView mRvImage;
        private RecyclerView mRvComment;
        private ImageView mBtnComment;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            mTvBlogType = (TextView) itemView.findViewById(R.id.tv_blog_type);
            mTvYear = (TextView) itemView.findViewById(R.id.tv_year);
            mTvMonth = (TextView) itemView.findViewById(R.id.tv_month);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mRvLocation = (RecyclerView) itemView.findViewById(R.id.rv_location);
            mTvSubtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
            mRvImage = (RecyclerView) itemView.findViewById(R.id.rv_image);
            mRvComment = (RecyclerView) itemView.findViewById(R.id.rv_comment);
            mBtnComment = (ImageView) itemView.findViewById(R.id.btn_comment);
        }
    }
}

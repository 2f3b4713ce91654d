/*
 * Renders blog comments as one styled line of text per row, built with SpanUtils and set into a
 * single TextView. A comment with a non-empty target user id reads as sender, the reply word,
 * target, then content. Any other comment reads as sender, then content. Each name is a
 * ClickableSpan that opens UserInfoActivity with that user's id in a "userId" extra. A tap on the
 * TextView itself goes to the listener from setOnAdapterItemClickListener, with the position the
 * row was bound at. Rows read the list last passed to setData, by position.
 */
package com.mimerex.jieyou.ui.main.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.BlogCommentEntityBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.utils.SpanUtils;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

import java.util.List;

public class CommentAdapter extends HeadFootBaseAdapter<CommentAdapter.MyVideoViewHolder, BlogCommentEntityBean> {
    /**
     * Optional receiver for taps on a row's comment text; while it is null those taps do nothing.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;


    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<BlogCommentEntityBean> data) {
        // Keeps the caller's list by reference and triggers no refresh, so the caller must notify
        // the adapter after calling this.
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_layout, parent, false);
        return new MyVideoViewHolder(contentView);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        BlogCommentEntityBean blogCommentEntityBeans = data.get(position);
        SpanUtils spanUtils = new SpanUtils();
        // A null or empty toUserId selects the plain "sender：content" layout in the else branch.
        if (!TextUtils.isEmpty(blogCommentEntityBeans.getToUserId())) {
            // A null or empty sender name is replaced with an empty string before it is appended,
            // so no literal "null" shows.
            spanUtils.append(TextUtils.isEmpty(blogCommentEntityBeans.getFromUserName())?"":blogCommentEntityBeans.getFromUserName()).setClickSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", blogCommentEntityBeans.getFromUserId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Only the color is set and super is not called, so the name is drawn in the
                    // link color without the default underline.
                    ds.setColor(ContextCompat.getColor(mContext, R.color.color_30577D));
                }
            });
            // The reply word from resources sits between the two names in the same gray as the
            // content.
            spanUtils.append(mContext.getString(R.string.reply)).setForegroundColor(Color.parseColor("#333333"));
            // The target name carries a full-width colon and opens the target's profile
            // (toUserId), while the first span opens the sender's (fromUserId).
            spanUtils.append(blogCommentEntityBeans.getToUserName() + "：").setClickSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", blogCommentEntityBeans.getToUserId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(mContext, R.color.color_30577D));

                }
            });
            spanUtils.append(blogCommentEntityBeans.getCommentContent()).setForegroundColor(Color.parseColor("#333333"));
        } else {
            // Without a target, the colon follows the sender name directly, and the content is
            // appended after it.
            spanUtils.append(blogCommentEntityBeans.getFromUserName() + "：").setForegroundColor(Color.parseColor("#30577D")).setClickSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", blogCommentEntityBeans.getFromUserId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(mContext, R.color.color_30577D));
                }
            });
            spanUtils.append(blogCommentEntityBeans.getCommentContent()).setForegroundColor(Color.parseColor("#333333"));
        }
        // The spans and colors are assembled only once create() is called, after every piece has
        // been appended.
        holder.mTvComment.setText(spanUtils.create());
        // LinkMovementMethod delivers touches to the ClickableSpans; without it the names would
        // show colored but not respond.
        holder.mTvComment.setMovementMethod(LinkMovementMethod.getInstance());
        // The position is captured when the row is bound, so the listener gets that value even if
        // rows shift later without a rebind.
        holder.mTvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    /**
     * Looks up the row's comment TextView once per inflated layout, so binding does no view
     * search.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvComment;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            mTvComment = itemView.findViewById(R.id.tv_comment);
        }
    }
}

/*
 * Binds a list of friend records to rows that show an avatar, a nickname, a follow button and a
 * red marker. Each bind sets the button's selected state and label from the record's follow code,
 * and shows the marker only when the red value is "1". Taps on the follow button and on the row go
 * to callbacks set through the two setters. Each callback receives the holder, the tapped view and
 * the row's current position. A tap on the avatar opens UserInfoActivity for that record's user.
 * The callbacks are read at tap time, so they can be set after rows are bound.
 */
package com.mimerex.jieyou.ui.main.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.apibean.UserFriendListBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.weiget.CircleImageView;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.List;

public class MyFriendAdapter extends HeadFootBaseAdapter<MyFriendAdapter.MyVideoViewHolder, UserFriendListBean.RecordsDTO> {

    /**
     * Receives taps on a whole row; while it is null, row taps do nothing.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Receives taps on the follow button only; while it is null, those taps do nothing.
     */
    private OnAdapterItemClickListener onFollowClickListener;

    public MyFriendAdapter(Context context) {
        super(context);

    }

    @Override
    public void setData(List<UserFriendListBean.RecordsDTO> data) {
        // This only swaps the list reference and makes no notify call, so the caller refreshes the
        // list after setting data.
        this.data = data;
    }

    @NonNull
    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_friend_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        // The record is held as final so the avatar click below opens the user bound here, not a
        // record looked up again at tap time.
        final UserFriendListBean.RecordsDTO recordsDTO = data.get(position);
        // The avatar address is built from both the user id and the record's update time.
        ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, PathMangerUtils.getUserHeadUrl(recordsDTO.getUserId(), recordsDTO.getUpdateTime()));
        holder.mTvUserName.setText(recordsDTO.getNickName());
        // The codes map as follows: "3" gives a selected button with the mutual-follow label, "2"
        // gives a selected button with the followed label, and "1" gives an unselected button with
        // the follow label. An empty or any other code leaves the button with whatever state and
        // text this reused view last had.
        if (!TextUtils.isEmpty(recordsDTO.getFollow())) {
            if (recordsDTO.getFollow().equals("3")) {
                holder.mBtnFollow.setSelected(true);
                holder.mBtnFollow.setText(mContext.getString(R.string.follow_togethed));
            } else if (recordsDTO.getFollow().equals("2")) {
                holder.mBtnFollow.setSelected(true);
                holder.mBtnFollow.setText(mContext.getString(R.string.followed));
            } else if (recordsDTO.getFollow().equals("1")) {
                holder.mBtnFollow.setSelected(false);
                holder.mBtnFollow.setText(mContext.getString(R.string.follow_together));
            }
        }
        // The marker shows only for exactly "1"; null, empty and any other value hide it. Every
        // path sets visibility, so a reused view never keeps the previous row's marker.
        if (!TextUtils.isEmpty(recordsDTO.getRed())) {
            if (recordsDTO.getRed().equals("1")) {
                holder.mTvRed.setVisibility(View.VISIBLE);
            } else {
                holder.mTvRed.setVisibility(View.GONE);
            }
        } else {
            holder.mTvRed.setVisibility(View.GONE);
        }

        holder.mBtnFollow.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFollowClickListener != null) {
                    // The position is read when the tap happens rather than taken from position,
                    // so it follows later insertions or removals. RecyclerView returns NO_POSITION
                    // (-1) if the item is no longer bound.
                    onFollowClickListener.onAdapterItemClickListener(holder, v, holder.getBindingAdapterPosition());
                }
            }
        });


        // Row taps go through onFastDisableClickListener, whose onUserClick holds the action,
        // while the follow button above uses a plain listener.
        holder.itemView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, holder.getBindingAdapterPosition());
                }
            }
        });

        holder.mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The profile screen receives the captured record's user id as a string extra
                // under the "userId" key.
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", recordsDTO.getUserId());
                intent.putExtras(bundle);


                mContext.startActivity(intent);
            }
        });

    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    public void setOnFollowClickListener(OnAdapterItemClickListener onFollowClickListener) {
        this.onFollowClickListener = onFollowClickListener;
    }

    /**
     * Looks up the four row views once per inflated row, so each later bind reuses them.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView mIvUserHead;
        private TextView mTvUserName;
        private Button mBtnFollow;
        private TextView mTvRed;

        MyVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            mIvUserHead = (CircleImageView) itemView.findViewById(R.id.iv_user_head);
            mTvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            mBtnFollow = (Button) itemView.findViewById(R.id.btn_follow);
            mTvRed = (TextView) itemView.findViewById(R.id.tv_red);
        }
    }
}

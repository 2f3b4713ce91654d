/*
 * Lists blocked users, each row showing nickname and avatar with a remove button. The avatar URL
 * comes from PathMangerUtils using the user id and update time, and ImageLoadUtils loads it. A
 * press on remove goes to the listener set through setOnRemoveBlacklistListener, with the holder
 * and its current adapter position. Removing the entry from the list is left to that listener's
 * owner.
 */
package com.mimerex.jieyou.ui.main.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.apibean.UserBlacklistBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.weiget.CircleImageView;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.List;

public class MyBlacklistAdapter extends HeadFootBaseAdapter<MyBlacklistAdapter.MyVideoViewHolder, UserBlacklistBean.RecordsDTO> {
    /**
     * The only receiver of remove-button presses; while it is null, presses have no effect.
     */
    private OnAdapterItemClickListener onRemoveBlacklistListener;


    public MyBlacklistAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<UserBlacklistBean.RecordsDTO> data) {
        // Stores the list reference as given; callers notify the adapter themselves.
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_my_blacklist_layout, parent, false);
        return new MyVideoViewHolder(contentView);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        UserBlacklistBean.RecordsDTO recordsDTO = data.get(position);
        // A null record skips binding entirely, so a recycled holder keeps the name, avatar and
        // remove listener of whatever it showed before.
        if (recordsDTO != null) {
            holder.mTvUserName.setText(recordsDTO.getNickName());
            // The URL depends on both userId and updateTime, so a changed update time yields a
            // different URL for the same user.
            ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, PathMangerUtils.getUserHeadUrl(recordsDTO.getUserId(), recordsDTO.getUpdateTime()));
            holder.mBtnRemove.setOnClickListener(new onFastDisableClickListener() {
                @Override
                protected void onUserClick(View v) {
                    if (onRemoveBlacklistListener != null) {
                        // The holder's current position: rows below a removed one are not rebound.
                        onRemoveBlacklistListener.onAdapterItemClickListener(holder, v, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnRemoveBlacklistListener(OnAdapterItemClickListener onRemoveBlacklistListener) {
        this.onRemoveBlacklistListener = onRemoveBlacklistListener;
    }

    /**
     * Holds the avatar, name and remove button found once when the row layout is inflated.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView mIvUserHead;
        private TextView mTvUserName;
        private Button mBtnRemove;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            mIvUserHead = itemView.findViewById(R.id.iv_user_head);
            mTvUserName = itemView.findViewById(R.id.tv_user_name);
            mBtnRemove = itemView.findViewById(R.id.btn_remove);
        }
    }
}

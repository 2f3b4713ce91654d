/*
 * Lists friends with a check mark so several can be picked. Each row shows an avatar and a
 * nickname; tapping the row toggles the check, and tapping the avatar opens UserInfoActivity for
 * that friend. Checks are stored by user id in selectedUserIds and restored on every bind. After
 * each toggle the listener learns the position and the new state.
 */
package com.mimerex.jieyou.ui.main.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.apibean.UserFriendListBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.weiget.CircleImageView;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StartGroupChatAdapter extends HeadFootBaseAdapter<StartGroupChatAdapter.MyVideoViewHolder, UserFriendListBean.RecordsDTO> {

    /**
     * Notified after every toggle; optional, so null just means no callback.
     */
    private OnSelectContactsListener onAdapterItemClickListener;

    /**
     * Ids currently checked; the set survives setData calls and is shared by any rows with the
     * same id.
     */
    private final Set<String> selectedUserIds = new HashSet<>();

    public StartGroupChatAdapter(Context context){
        super(context);
    }

    @Override
    public void setData(List<UserFriendListBean.RecordsDTO> data) {
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_start_group_chat_layout,parent,false);
        return new MyVideoViewHolder(view);
    }

    /**
     * Selection shown by mIvChoose is kept per user id and restored here, so recycled rows
     * show the check state of the friend they are bound to.
     */
    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        UserFriendListBean.RecordsDTO recordsDTO = data.get(position);
        ImageLoadUtils.loadUserHead(mContext, holder.mIvUserHead, PathMangerUtils.getUserHeadUrl(recordsDTO.getUserId(),
                recordsDTO.getUpdateTime()));
        holder.mTvUserName.setText(recordsDTO.getNickName());
        holder.mIvChoose.setSelected(selectedUserIds.contains(recordsDTO.getUserId()));

        holder.itemView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                // The view and the set change together in one branch, so they agree when the
                // listener is called. Example: tapping an unchecked friend checks the row, adds
                // the id, then reports (position, true).
                if (holder.mIvChoose.isSelected()){
                    holder.mIvChoose.setSelected(false);
                    selectedUserIds.remove(recordsDTO.getUserId());
                } else {
                    holder.mIvChoose.setSelected(true);
                    selectedUserIds.add(recordsDTO.getUserId());
                }
                if (onAdapterItemClickListener != null){
                    // The position comes from the holder at tap time, not the bind-time value.
                    onAdapterItemClickListener.select(holder.getBindingAdapterPosition(),holder.mIvChoose.isSelected());
                }
            }
        });

        holder.mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                // Opens the profile screen with the friend's id under the "userId" key.
                Intent intent = new Intent(mContext,UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId",recordsDTO.getUserId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

    }

    public void setOnAdapterItemClickListener(OnSelectContactsListener onAdapterItemClickListener){
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    /**
     * Views from item_start_group_chat_layout: avatar, name and check mark.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder{
        private CircleImageView mIvUserHead;
        private TextView mTvUserName;
        private ImageView mIvChoose;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            mIvUserHead = itemView.findViewById(R.id.iv_user_head);
            mTvUserName = itemView.findViewById(R.id.tv_user_name);
            mIvChoose = itemView.findViewById(R.id.iv_choose);
        }
    }

    /**
     * Receives the row position and whether that row is now checked.
     */
    public interface OnSelectContactsListener{
        void select(int position, boolean select);
    }

}

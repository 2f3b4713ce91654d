/*
 * Shows a list of group chats; each row has the group's name and an avatar whose URL is built from
 * the group id. A row tap passes the holder, the clicked view and the current position to an
 * OnAdapterItemClickListener. With no listener set, taps do nothing.
 */
package com.mimerex.jieyou.ui.main.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.apibean.GetGroupByUserIdBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.List;

public class GroupChatAdapter extends HeadFootBaseAdapter<GroupChatAdapter.MyVideoViewHolder, GetGroupByUserIdBean> {
    /**
     * Public and also set through setOnAdapterItemClickListener; it is read at tap time, so a
     * listener set after binding still takes effect.
     */
    public OnAdapterItemClickListener onAdapterItemClickListener;

    public GroupChatAdapter(Context context){
        super(context);
    }

    @Override
    public void setData(List<GetGroupByUserIdBean> data) {
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_chat_layout,parent,false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        GetGroupByUserIdBean groupByUserIdBean = data.get(position);
        holder.mTvGroupChatName.setText(groupByUserIdBean.getGroupName());
        // The avatar URL depends on the group id alone.
        ImageLoadUtils.loadGroupChatHead(mContext, holder.mIvGroupChat, PathMangerUtils.getGroupChatUrl(groupByUserIdBean.getId()));

        holder.itemView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                if (onAdapterItemClickListener != null){
                    // Uses the holder's position at tap time rather than the bind-time position,
                    // which can be stale after inserts or removals.
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, view, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    /**
     * Holds the group avatar and name views from item_group_chat_layout.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder{
        private ImageView mIvGroupChat;
        private TextView mTvGroupChatName;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            mIvGroupChat = itemView.findViewById(R.id.iv_group_chat);
            mTvGroupChatName = itemView.findViewById(R.id.tv_group_chat_name);
        }
    }
}

/*
 * Shows group members; each row has the member's nickname and a round avatar whose URL is built
 * from the user id and update time. A row tap goes to an OnAdapterItemClickListener along with the
 * holder, the clicked view and the holder's position at tap time. With no listener set, taps are
 * ignored.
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
import com.mimerex.jieyou.model.apibean.GetGroupByIdBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.List;

public class GroupMemberAdapter extends HeadFootBaseAdapter<GroupMemberAdapter.MyVideoViewHolder,GetGroupByIdBean.UserEntityListDTO> {
    /**
     * Public and also set by the setter; it is read when a tap happens, so a listener set after
     * binding still applies.
     */
    public OnAdapterItemClickListener onAdapterItemClickListener;

    public GroupMemberAdapter(Context context){
        super(context);
    }

    @Override
    public void setData(List<GetGroupByIdBean.UserEntityListDTO> data) {
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_member_layout,parent,false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        GetGroupByIdBean.UserEntityListDTO userEntityListDTO = data.get(position);
        holder.mTvUserName.setText(userEntityListDTO.getNickName());
        // The avatar URL is built from both the user id and the update time.
        ImageLoadUtils.loadHeadRound(mContext,holder.mIvHead, PathMangerUtils.getUserHeadUrl(userEntityListDTO.getUserId(),
                userEntityListDTO.getUpdateTime()));


        holder.itemView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                if (onAdapterItemClickListener != null){
                    // The position comes from the holder at tap time, so it reflects moves made
                    // after this bind.
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, view, holder.getBindingAdapterPosition());
                }
            }
        });

    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    /**
     * Views from item_group_member_layout.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder{
        private ImageView mIvHead;
        private TextView mTvUserName;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            mIvHead = itemView.findViewById(R.id.iv_head);
            mTvUserName = itemView.findViewById(R.id.tv_user_name);
        }
    }

}

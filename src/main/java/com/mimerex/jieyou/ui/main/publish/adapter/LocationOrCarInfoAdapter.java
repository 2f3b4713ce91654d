/*
 * Displays a plain list of strings, one per row of the item_location_or_car_info layout. It has no
 * click handling or selection state and only renders whatever list setData was given.
 */
package com.mimerex.jieyou.ui.main.publish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;

import java.util.List;

public class LocationOrCarInfoAdapter extends HeadFootBaseAdapter<LocationOrCarInfoAdapter.MyVideoViewHolder, String> {

    public LocationOrCarInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<String> data) {
        // Stores the list reference only; a notify call is needed afterwards for rows to change.
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_location_or_car_info, viewGroup, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder myVideoViewHolder, int position) {
        final MyVideoViewHolder holder = myVideoViewHolder;
        final String videoListBean = data.get(position);
        // Each string is shown as it is; a null entry gives the TextView empty text.
        holder.mTvLocation.setText(videoListBean);
    }

    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvLocation;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            // Found once per holder, so each bind only sets text on this cached view.
            mTvLocation = itemView.findViewById(R.id.tv_location);
        }
    }
}

/*
 * Lists CityJsonData city entries by name and hands each row click straight to the registered
 * listener together with the row's position. It keeps no selection state, so any highlight or
 * follow-up after a click is up to the listener.
 */
package com.mimerex.jieyou.ui.main.publish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.CityJsonData;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

import java.util.List;

/**
 * 城市数据
 */
public class CityAdapter extends HeadFootBaseAdapter<CityAdapter.MyVideoViewHolder, CityJsonData.LocationData.CitiesDTO> {
    /**
     * Optional; while null, clicks on rows do nothing.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;

    public CityAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<CityJsonData.LocationData.CitiesDTO> data) {
        // Replaces the list reference without requesting a refresh, so the caller must notify the
        // adapter afterwards.
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Reuses the province row layout; the holder reads its name view, tv_name, from it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_province_layout, viewGroup, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder myVideoViewHolder, final int position) {
        final MyVideoViewHolder holder = myVideoViewHolder;
        final CityJsonData.LocationData.CitiesDTO videoListBean = data.get(position);
        holder.mTvCity.setText(videoListBean.getCityName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    // The position indexes the same list given to setData, so the listener can get
                    // the clicked city with data.get(position).
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvCity;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only sets text on the cached view.
            mTvCity = itemView.findViewById(R.id.tv_name);
        }
    }
}

/*
 * Shows a list of county entries as text rows, reusing the province row layout. The list comes
 * from setData. Taps pass the holder, the view and the position to an optional click listener, and
 * the adapter keeps no selection of its own.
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

public class TownsAdapter extends HeadFootBaseAdapter<TownsAdapter.MyVideoViewHolder, CityJsonData.LocationData.CitiesDTO.CountiesDTO> {

    public TownsAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<CityJsonData.LocationData.CitiesDTO.CountiesDTO> data) {
        // Stores only the given list reference, so the caller must call notify for the rows to
        // refresh.
        this.data = data;
    }

    @Override
    protected TownsAdapter.MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_province_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(TownsAdapter.MyVideoViewHolder holder, int position) {
        holder.mTvCity.setText(data.get(position).getCountyName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    // Nothing happens on tap until setOnAdapterItemClickListener has been called.
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }
            }
        });
    }

    private OnAdapterItemClickListener onAdapterItemClickListener;

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    class MyVideoViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTvCity;

        MyVideoViewHolder(View view) {
            super(view);
            // The field is named for cities but is bound to the tv_name view of
            // item_province_layout, the same id ProvinceAdapter uses.
            mTvCity = view.findViewById(R.id.tv_name);
        }
    }
}

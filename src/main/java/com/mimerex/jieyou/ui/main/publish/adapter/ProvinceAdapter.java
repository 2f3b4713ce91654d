/*
 * Shows a list of province entries as text rows in a RecyclerView, built on the header/footer base
 * adapter. The caller supplies the list through setData and a click callback through
 * setOnAdapterItemClickListener. Each bound row displays its province name. On tap, the row passes
 * its holder, the clicked view and its position to that callback. No selection state is kept here.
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

public class ProvinceAdapter extends HeadFootBaseAdapter<ProvinceAdapter.MyVideoViewHolder, CityJsonData.LocationData> {

    public ProvinceAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<CityJsonData.LocationData> data) {
        // Keeps the caller's list object itself and does not call notifyDataSetChanged, so the
        // caller must notify after setting or changing the list.
        this.data = data;
    }

    @Override
    protected ProvinceAdapter.MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_province_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(ProvinceAdapter.MyVideoViewHolder holder, int position) {
        String provinceName = data.get(position).getProvinceName();
        holder.mTvProvince.setText(provinceName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (onAdapterItemClickListener != null) {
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

        private final TextView mTvProvince;

        MyVideoViewHolder(View view) {
            super(view);
            // The province row layout exposes its text view as tv_name, and TownsAdapter reads the
            // same id from the same layout.
            mTvProvince = view.findViewById(R.id.tv_name);
        }
    }
}

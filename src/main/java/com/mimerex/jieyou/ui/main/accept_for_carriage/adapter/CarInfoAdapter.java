/*
 * Shows a list of strings as RecyclerView rows. onCreateItemViewHolder inflates the item layout,
 * and the holder looks up its single text view once. onBindItemViewHolder then writes the string
 * at the bound position into that view.
 */
package com.mimerex.jieyou.ui.main.accept_for_carriage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;

import java.util.List;

public class CarInfoAdapter extends HeadFootBaseAdapter<CarInfoAdapter.MyVideoViewHolder, String> {

    public CarInfoAdapter(Context context) {
        super(context);
    }


    @Override
    public void setData(List<String> data) {
        // Keeps the caller's list itself rather than a copy, and requests no redraw here.
        this.data = data;

    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_car_iofo_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder holder, int position) {
        // Indexes data directly with the given position, so data must be non-null and hold an item
        // there.
        holder.mTvCarInfo.setText(data.get(position));


    }


    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvCarInfo;

        MyVideoViewHolder(View view) {
            super(view);
            mTvCarInfo = view.findViewById(R.id.tv_car_info);


        }
    }

}

/*
 * Shows TruckListBean.TypeBean entries by transport name with a single selected row, mirroring
 * CarStyleAdapter with the peer roles swapped. A click records the row, resets the linked
 * CarStyleAdapter to -1 and refreshes it, tells the listener, then rebinds every row here so the
 * highlight follows. Wiring both adapters to each other keeps a selection in only one of the two
 * lists after any click.
 */
package com.mimerex.jieyou.ui.main.publish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.TruckListBean;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

import java.util.List;

public class GoodsTypeAdapter extends HeadFootBaseAdapter<GoodsTypeAdapter.MyVideoViewHolder, TruckListBean.TypeBean> {
    /**
     * -1 means no row is selected; any value not equal to a bound position leaves every row
     * unselected.
     */
    private int selectPosition = -1;
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Set through setCardStyleAdapter; when null, clicks here leave the other list untouched.
     */
    private CarStyleAdapter carStyleAdapter;

    public GoodsTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<TruckListBean.TypeBean> data) {
        // Stores the list reference only; the caller must notify the adapter for rows to update.
        this.data = data;
    }

    @Override
    protected MyVideoViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_car_style_layout, viewGroup, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyVideoViewHolder myVideoViewHolder, final int position) {
        final MyVideoViewHolder holder = myVideoViewHolder;
        final TruckListBean.TypeBean typeBean = data.get(position);
        holder.mTvCity.setText(typeBean.getTransportName());
        // Example: after clicking row 3, selectPosition is 3 and the full rebind marks only row 3
        // selected, clearing any recycled holder that was selected before.
        if (selectPosition != position) {
            holder.mTvCity.setSelected(false);
        } else {
            holder.mTvCity.setSelected(true);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; the notifyDataSetChanged at the end
                // rebinds all rows, renewing these captured positions.
                selectPosition = position;
                if (carStyleAdapter != null) {
                    // Cleared before the listener call, so the listener sees this list as the only
                    // one holding a selection.
                    carStyleAdapter.setSelectPosition(-1);
                    carStyleAdapter.notifyDataSetChanged();
                }
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, selectPosition);
                }
                notifyDataSetChanged();
            }
        });
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * No refresh happens here; follow it with notifyDataSetChanged, as the peer adapter does after
     * calling it.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvCity;

        MyVideoViewHolder(View itemView) {
            super(itemView);
            mTvCity = itemView.findViewById(R.id.tv_city);
        }
    }

    public void setCardStyleAdapter(CarStyleAdapter carStyleAdapter) {
        this.carStyleAdapter = carStyleAdapter;
    }
}

/*
 * Shows TruckListBean.TypeBean entries by transport name and keeps one selected row, drawn through
 * the TextView selected state. A click stores the row in selectPosition, clears the selection of
 * the linked GoodsTypeAdapter and refreshes it, reports the row to the listener, then rebinds
 * every row here. When each adapter is given the other, a click leaves only the clicked row
 * selected across both lists.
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

public class CarStyleAdapter extends HeadFootBaseAdapter<CarStyleAdapter.MyVideoViewHolder, TruckListBean.TypeBean> {
    /**
     * Adapter position of the selected row; the start value -1 matches no position, so nothing is
     * drawn selected.
     */
    private int selectPosition = -1;
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Peer list whose selection is cleared on each click here; if it stays null, only this list
     * changes.
     */
    private GoodsTypeAdapter goodsTypeAdapter;

    public CarStyleAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<TruckListBean.TypeBean> data) {
        // Only swaps the list reference and requests no refresh, so the caller has to notify the
        // adapter after new data.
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
        // Because every click rebinds all rows, this check moves the highlight: with
        // selectPosition 2, row 2 turns selected, and a recycled holder that showed row 2 before
        // is cleared when bound to another row.
        if (selectPosition != position) {
            holder.mTvCity.setSelected(false);
        } else {
            holder.mTvCity.setSelected(true);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound; the full refresh at the
                // end of the click rebinds listeners with current positions.
                selectPosition = position;
                if (goodsTypeAdapter != null) {
                    // The peer is reset before the listener runs, so the listener already reads -1
                    // from the peer's getSelectPosition.
                    goodsTypeAdapter.setSelectPosition(-1);
                    goodsTypeAdapter.notifyDataSetChanged();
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
     * Does not refresh; a caller must call notifyDataSetChanged afterwards, as the peer adapter
     * does, for the change to show.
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

    public void setGoodsTypeAdapter(GoodsTypeAdapter goodsTypeAdapter) {
        this.goodsTypeAdapter = goodsTypeAdapter;
    }
}

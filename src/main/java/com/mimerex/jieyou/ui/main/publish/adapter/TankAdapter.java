/*
 * Shows a list of plain strings as selectable items and remembers a single chosen row. Binding
 * marks only the row whose position equals selectPosition as selected. A tap first reports the row
 * to the optional click listener, then records it as the selection and rebinds every row so the
 * earlier choice loses its selected state. Callers read the choice back through getSelectPosition.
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
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

import java.util.List;

public class TankAdapter extends HeadFootBaseAdapter<TankAdapter.MyVideoViewHolder, String> {

    /**
     * -1 means nothing has been chosen yet; any other value is an index into data.
     */
    private int selectPosition = -1;

    public TankAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<String> data) {
        this.data = data;
    }

    @Override
    protected TankAdapter.MyVideoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_car_style_layout, parent, false);
        return new MyVideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(TankAdapter.MyVideoViewHolder holder, int position) {
        holder.mTvCity.setText(data.get(position));
        // Both branches are needed because holders are recycled: a view that showed the selected
        // row may be rebound to another position and must be cleared.
        if (selectPosition != position){
            holder.mTvCity.setSelected(false);
        }else {
            holder.mTvCity.setSelected(true);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before selectPosition changes, so inside it getSelectPosition
                // still returns the earlier choice. For example, with row 2 selected, tapping row
                // 5 lets the listener see 2, and only afterwards does the field become 5.
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                }
                selectPosition = position;
                // Refreshing everything also rebinds the previously selected row, which unselects
                // it.
                notifyDataSetChanged();
            }
        });
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    private OnAdapterItemClickListener onAdapterItemClickListener;

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    class MyVideoViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTvCity;

        MyVideoViewHolder(View view) {
            super(view);
            mTvCity = view.findViewById(R.id.tv_city);
        }
    }
}

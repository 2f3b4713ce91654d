/*
 * Callback for a click on a view inside a RecyclerView item.
 */
package com.mimerex.jieyou.weiget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnAdapterItemClickListener {
    void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View v, int p);
}

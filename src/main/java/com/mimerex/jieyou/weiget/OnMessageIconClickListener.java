/*
 * Same callback shape as OnAdapterItemClickListener: item holder, clicked view and position.
 */
package com.mimerex.jieyou.weiget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnMessageIconClickListener {
    void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View v, int p);
}

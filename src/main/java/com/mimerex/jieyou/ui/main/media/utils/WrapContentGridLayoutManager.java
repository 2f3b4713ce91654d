/*
 * GridLayoutManager that catches an IndexOutOfBoundsException thrown during child layout and logs
 * its message instead of crashing.
 */
package com.mimerex.jieyou.ui.main.media.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.utils.AppLog;

/**
 * 媒体网格的 GridLayoutManager
 * 数据在后台线程整理后再通知刷新，布局时可能遇到 RecyclerView 的
 * "Inconsistency detected" IndexOutOfBoundsException，这里捕获后跳过本次布局，下一次刷新再布局。
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught, so other exceptions from super still
        // propagate; a caught one leaves this layout pass unfinished.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLog.e("WrapContentGridLayoutManager", "onLayoutChildren: " + e.getMessage());
        }
    }
}

/*
 * Wraps RecyclerView with a switch, flipped by setScrollEnabled, that decides whether touch events
 * reach the normal RecyclerView touch handling; scrolling by touch is allowed until the switch is
 * turned off.
 */
package com.mimerex.jieyou.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 当recyclerView的child item长度不足刚好能占满RecyclerView所显示的区域时，该RecyclerView无法进行滑动。但是，当某个child
 * item的长度大于当前RecyclerView显示区域的剩余空间时，该RecyclerVIew可以滚动上去。本类对其进行封装，
 * 使得这个RecyclerView可以设置是否滚动
 */

public class NoScrollViewRecyclerView extends RecyclerView {
    private boolean isScrollEnabled = true;

    public NoScrollViewRecyclerView(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置是否可以滚动
     */
    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }


    /**
     * When disabled, the event is reported as unhandled and RecyclerView's own drag and fling
     * handling never sees it, so the user cannot scroll the list by touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (isScrollEnabled) {
            return super.onTouchEvent(e);
        } else {
            return false;
        }
    }

}

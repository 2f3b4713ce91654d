/*
 * A ViewPager whose swipe paging can be turned off with setScroll, while setCurrentItem still
 * changes pages. The flag starts true, so the pager behaves like a plain ViewPager until it is
 * disabled.
 */
package com.mimerex.jieyou.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可以关闭手势翻页的 ViewPager（setCurrentItem 不受影响）
 */
public class NoScrollViewPager extends ViewPager {

    private boolean isScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param scroll true 可以滑动翻页，false 不能滑动翻页
     */
    public void setScroll(boolean scroll) {
        this.isScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, this returns false, and so does onTouchEvent. The pager then
        // neither intercepts nor consumes the gesture, so its children still receive it.
        return isScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScroll && super.onTouchEvent(ev);
    }
}

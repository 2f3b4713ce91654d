/*
 * Flags refreshing and loadingMore gate the listener: each start method returns early while its
 * flag is set, and only the matching finish method clears it. onInterceptTouchEvent records the
 * down position and claims the gesture once a move passes the touch slop in an enabled, idle
 * direction; onTouchEvent shifts child 0 by half the finger travel and on ACTION_UP compares that
 * half with triggerDistance, so at density 2 the 128px trigger needs 256px of travel, while
 * ACTION_CANCEL only resets. The scroll listener is added on attach and removed on detach.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Stand-in for TwinklingRefreshLayout: a FrameLayout around one scrolling child (child 0), no
 * header/footer views. startRefresh()/startLoadMore() call the listener (once until the matching
 * finish call). A drag down while the child is at its top, or up while it is at its bottom,
 * moves the child with the finger and, when released past 64dp, starts a refresh / load-more if
 * that is enabled. With auto load-more on, scrolling the child to its bottom starts load-more.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private static final float TRIGGER_DP = 64f;

    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private float dragDistance;
    private boolean dragging;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    View child = getContentView();
                    if (autoLoadMore && enableLoadmore && child != null
                            && child.canScrollVertically(-1) && !child.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            };

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public void startRefresh() {
        if (refreshing) return;
        refreshing = true;
        if (listener != null) listener.onRefresh(this);
    }

    public void startLoadMore() {
        if (loadingMore) return;
        loadingMore = true;
        if (listener != null) listener.onLoadMore(this);
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = getContentView();
        if (child == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && enableRefresh && !refreshing && !child.canScrollVertically(-1))
                        || (dy < -touchSlop && enableLoadmore && !loadingMore && !child.canScrollVertically(1))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getContentView();
        if (child == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                boolean allowed = (dy > 0 && enableRefresh && !child.canScrollVertically(-1))
                        || (dy < 0 && enableLoadmore && !child.canScrollVertically(1));
                dragDistance = allowed ? dy : 0f;
                child.setTranslationY(dragDistance / 2f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                child.setTranslationY(0f);
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (released && dragDistance / 2f >= triggerDistance) {
                    startRefresh();
                } else if (released && -dragDistance / 2f >= triggerDistance) {
                    startLoadMore();
                }
                dragDistance = 0f;
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}

package com.lcodecore.tkrefreshlayout;

/**
 * Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter: override the callbacks needed;
 * both run on the main thread. Call finishRefreshing()/finishLoadmore() when done.
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}

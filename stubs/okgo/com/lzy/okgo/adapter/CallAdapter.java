package com.lzy.okgo.adapter;

/**
 * Stand-in for OkGo's CallAdapter: turns a prepared request into what adapt() hands back
 * (e.g. an Rx Observable, see com.lzy.okrx2.adapter).
 */
public interface CallAdapter<T, R> {

    R adapt(Call<T> call);
}

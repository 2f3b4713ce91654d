package com.lzy.okgo.adapter;

import com.lzy.okgo.model.Response;

/**
 * Stand-in for OkGo's Call: one prepared request. execute() sends it on the calling thread and
 * never throws; a failure comes back as an unsuccessful Response. A Call runs once; clone() gives
 * a fresh one for the same request.
 */
public interface Call<T> {

    Response<T> execute();

    void cancel();

    boolean isCanceled();

    Call<T> clone();
}

package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;

/**
 * Stand-in for OkRx2's ObservableResponse: an Observable that, on each subscription, sends the
 * request (blocking, on the subscribing thread) and emits the successful Response then completes,
 * or emits the failure as onError. Disposing cancels the OkHttp call.
 */
public class ObservableResponse<T> implements CallAdapter<T, Observable<Response<T>>> {

    @Override
    public Observable<Response<T>> adapt(Call<T> call) {
        return CallObservable.create(call, false);
    }
}

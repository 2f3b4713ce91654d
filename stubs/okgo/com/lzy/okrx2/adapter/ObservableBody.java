package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;

import io.reactivex.Observable;

/**
 * Stand-in for OkRx2's ObservableBody: like ObservableResponse but emits only the converted body
 * (a null body ends in onError, as RxJava does not carry nulls).
 */
public class ObservableBody<T> implements CallAdapter<T, Observable<T>> {

    @Override
    public Observable<T> adapt(Call<T> call) {
        return CallObservable.create(call, true);
    }
}

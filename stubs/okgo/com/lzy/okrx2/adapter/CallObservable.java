package com.lzy.okrx2.adapter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * Stand-in for OkRx2 (internal helper of its adapters): runs a fresh copy of the Call per
 * subscriber.
 */
final class CallObservable {

    private CallObservable() {
    }

    @SuppressWarnings("unchecked")
    static <T, E> Observable<E> create(final Call<T> original, final boolean bodyOnly) {
        // PENDING is this stub's own counter. It rises when the Observable is built and falls as a
        // subscription finishes; OkRx2 keeps no such count.
        OkGo.PENDING.incrementAndGet();
        return Observable.create(new ObservableOnSubscribe<E>() {
            @Override
            public void subscribe(ObservableEmitter<E> emitter) {
                try {
                    answer(emitter);
                } finally {
                    OkGo.PENDING.decrementAndGet();
                }
            }

            private void answer(ObservableEmitter<E> emitter) {
                final Call<T> call = original.clone();
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        call.cancel();
                    }
                });
                Response<T> response = call.execute();
                if (emitter.isDisposed()) return;
                if (!response.isSuccessful()) {
                    emitter.tryOnError(response.getException());
                    return;
                }
                emitter.onNext((E) (bodyOnly ? response.body() : response));
                emitter.onComplete();
            }
        });
    }
}

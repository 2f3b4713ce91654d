/*
 * Singleton that runs work on a lazily created cached thread pool and delivers results on the
 * Android main thread. runWorker either executes a Runnable or wraps a Callable in a FutureTask
 * that callers can block on. runUI runs inline when already on the main looper and otherwise posts
 * to a main-looper Handler. startAsync chains the two: onStart on the calling thread, onBackground
 * on a worker, then onSuccess or onError on the main thread. shutdownNow drops the pool, and the
 * next runWorker builds a new one.
 */
package com.mimerex.jieyou.utils.handler;

import android.os.Handler;
import android.os.Looper;

import com.mimerex.jieyou.utils.AppLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ExecutorUtil implements ExecutorInterface {
    private static final ExecutorUtil INSTANCE = new ExecutorUtil();
    /**
     * Null until the first runWorker call and again after shutdownNow.
     */
    private ExecutorService mExecutorService;

    private ExecutorUtil() {
    }

    public static ExecutorUtil getInstance() {
        return INSTANCE;
    }

    private String Tag = getClass().getSimpleName();

    @Override
    public void runWorker(Runnable runnable) {
        ensureWorkerHandlerNotNull();
        try {
            mExecutorService.execute(runnable);
        } catch (Exception e) {
            AppLog.d(Tag, "runnable stop running unexpected. " + e.getMessage());
        }
    }

    public FutureTask<Boolean> runWorker(Callable<Boolean> callable) {
        ensureWorkerHandlerNotNull();
        FutureTask<Boolean> task = null;
        try {
            task = new FutureTask<>(callable);
            // The FutureTask itself is submitted, so get() on the returned task yields the
            // callable's own result.
            mExecutorService.submit(task);
        } catch (Exception e) {
            AppLog.d(Tag, "callable stop running unexpected. " + e.getMessage());
        }
        return task;
    }

    @Override
    public void runUI(Runnable runnable) {
        // On the main thread the runnable finishes before runUI returns; otherwise it runs later
        // on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }

        Handler handler = ensureUiHandlerNotNull();
        try {
            handler.post(runnable);
        } catch (Exception e) {
            AppLog.d(Tag, "update UI task fail. " + e.getMessage());
        }
    }

    public void shutdownNow() {
        if (mExecutorService != null) {
            // shutdownNow also interrupts running tasks and drops queued ones.
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    private void ensureWorkerHandlerNotNull() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
    }

    private Handler ensureUiHandlerNotNull() {
        // A new Handler bound to the main looper is created on every call.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * 开启异步线程
     */
    public <T> void startAsync(final OnAsyncListener<T> onAsyncListener) {
        onAsyncListener.onStart();
        runWorker(new Runnable() {
            @Override
            public void run() {
                T bean = null;
                // Success only means onBackground returned without throwing; a null result still
                // goes to onSuccess.
                boolean isSuccess = false;
                try {
                    bean = onAsyncListener.onBackground();
                    isSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();

                }
                final T finalData = bean;
                final boolean finalSuccess = isSuccess;
                runUI(new Runnable() {
                    @Override
                    public void run() {
                        if (finalSuccess) {
                            onAsyncListener.onSuccess(finalData);
                        } else {
                            // Every failure is reported with code -1; the exception itself is only
                            // printed.
                            onAsyncListener.onError("失败", -1);
                        }
                    }
                });
            }
        });

    }

    /**
     * 在异步线程中做操作的回调接口
     */
    public interface OnAsyncListener<T> {
        void onStart();

        T onBackground();

        void onSuccess(T t);

        void onError(String error, int what);

    }
}

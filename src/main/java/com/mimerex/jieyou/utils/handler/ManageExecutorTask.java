/*
 * Runs the callable list owned by ManageExecutor strictly one item at a time. startWorkerRunnable
 * claims the next unrun index and posts a worker. That worker fires runnerWokeListener, submits
 * the item's callable as a second pool task, blocks on its result and reports success or error.
 * Unless cancelled, it then calls startWorkerRunnable again. isStopWorkerCallable marks the chain
 * idle, so a newly queued item restarts it only when nothing is running. cancle sets the stop flag
 * and shuts down ExecutorUtil's pool.
 */
package com.mimerex.jieyou.utils.handler;

import com.mimerex.jieyou.utils.AppLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 循环执行任务
 */
public class ManageExecutorTask<T> {
    private boolean isCancle;
    private ManageExecutor.ExecutorWorkerListener<T> executorWorkerCallableListener;//进行循环执行的这个方式回调
    private ManageExecutor.ExecutorWorkerListener<T> ExecutorWorkerRunnableUiListener;
    private ManageExecutor.ExecutorWorkerListener<T> ExecutorUiListener;
    private ArrayList<CallableTask<T>> workerCallables;
    private ExecutorUtil executorUtil;
    /**
     * Next index to claim; it only grows, so each item is started once.
     */
    private int workerCallablesPosition = 0;
    private boolean isStopWorkerCallable = true;
    private String TAG = getClass().getSimpleName();

    public ManageExecutorTask(ExecutorUtil executorUtil, ArrayList<CallableTask<T>> workerCallables) {
        this.executorUtil = executorUtil;
        this.workerCallables = workerCallables;
    }



    /**
     * 开始运行Callable队列(采用顺序的方式)
     */
    public void startRunWorkerCallable() {
        if (isStopWorkerCallable) {
            startWorkerRunnable();
        }
    }

    /**
     * Index of the item most recently claimed, -1 before the first.
     */
    private int runnablePosition = -1;

    public int cancle() {
        isCancle = true;
        try {
            executorUtil.shutdownNow();
        }catch (Exception e){
            e.printStackTrace();
        }
       // Lets the caller know which item the queue stopped at.
       return runnablePosition;
    }
    public void startRunWorkerRunnable() {
        AppLog.e(TAG, "startRunWorkerRunnable(): =未实现");
    }

    public void startRunUI() {
        AppLog.e(TAG, "startRunUI(): =未实现");
    }

    /**
     * 开始执协回调方式的线程队列
     */
    private synchronized void startWorkerRunnable() {
        // Synchronized, so a call from an enqueue and the chain's own next step claim distinct
        // indices.
        if (workerCallablesPosition < workerCallables.size()) {
            isStopWorkerCallable = false;
            runnablePosition = workerCallablesPosition;
            executorUtil.runWorker(new Runnable() {
                @Override
                public void run() {
                    //这个线程已经避开主线程的
                    CallableTask<T> callableTask = workerCallables.get(runnablePosition);

                    final T t = callableTask.getTag();
                    if (executorWorkerCallableListener != null)
                        executorWorkerCallableListener.runnerWokeListener(t, runnablePosition);
                    // The callable runs on another pool thread while this worker blocks in get();
                    // the cached pool adds a thread for it as needed.
                    FutureTask<Boolean> future = executorUtil.runWorker(callableTask.getCallable());
                    try {
                        // A false result, a null future or an exception from get() are all
                        // reported through onWorkerError as "fail".
                        if (future != null && future.get()) {//等待获取结果
                            if (executorWorkerCallableListener != null)
                                executorWorkerCallableListener.onWorkerSuccess("success", t, runnablePosition);

                        } else {
                            if (executorWorkerCallableListener != null)
                                executorWorkerCallableListener.onWorkerError("fail", t, runnablePosition);

                        }
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        if (executorWorkerCallableListener != null)
                            executorWorkerCallableListener.onWorkerError("fail", t, runnablePosition);
                    }
                    // The next item is claimed from this worker thread; once the list is
                    // exhausted, the else branch marks the chain idle.
                    if (!isCancle) {
                        startWorkerRunnable();
                    }

                }
            });

            // Advanced while still holding the lock, so the next call sees the following index.
            workerCallablesPosition++;
        } else {
            // Idle: the next startRunWorkerCallable call restarts the chain.
            isStopWorkerCallable = true;

        }
    }

    public void setExecutorWorkerCallableListener(ManageExecutor.ExecutorWorkerListener<T> executorWorkerCallableListener) {
        this.executorWorkerCallableListener = executorWorkerCallableListener;
    }

    public void setExecutorWorkerRunnableListener(ManageExecutor.ExecutorWorkerListener<T> ExecutorWorkerRunnableUiListener) {
        this.ExecutorWorkerRunnableUiListener = ExecutorWorkerRunnableUiListener;
    }

    public void setExecutorUiListener(ManageExecutor.ExecutorWorkerListener<T> executorUiListener) {
        this.ExecutorUiListener = executorUiListener;
    }


}

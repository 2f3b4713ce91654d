/*
 * Queues tagged Boolean callables to run one after another on ExecutorUtil's pool and reports each
 * step on the main thread. runWorker(T, Callable) appends to workerCallables, a list shared by
 * reference with ManageExecutorTask, and asks the task to start if it is idle. Items added during
 * a run are picked up by the running chain. The wrapper listener from
 * setExecutorWorkerCallableListener re-posts every callback to the UI thread and fires onFinish
 * when the reported position is the current last index. isFinish is cleared on each enqueue and
 * set by that last report.
 */
package com.mimerex.jieyou.utils.handler;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ManageExecutor<T> implements ExecutorInterface {

    /**
     * 监听子线程工作状态和成功或失败的回调接口
     */
    public interface ExecutorWorkerListener<T> {
        void runnerWokeListener(T t, int position);

        void onWorkerSuccess(String msg, T t, int position);

        void onWorkerError(String err, T t, int position);
    }

    /**
     * 所有线程完成工作的回调
     */
    public interface ExecutorWorkerFinish {
        void onFinish();
    }
    /**
     * 监听子线程d工作状态和成功或失败的回调接口
     */
    public interface ManageExecutorListener<T> extends ExecutorWorkerListener<T>, ExecutorWorkerFinish {

    }
    /**
     * Shared with ManageExecutorTask. Entries are only ever appended, so positions stay valid
     * indices.
     */
    private ArrayList<CallableTask<T>> workerCallables = new ArrayList<>();

    private ArrayList<Runnable> workerRunnables = new ArrayList<>();
    private ArrayList<Runnable> uiRunnables = new ArrayList<>();
    private ManageExecutorTask<T> manageExecutorTask;
    /**
     * Only stored and returned here.
     */
    private int stepAction = 0;
    private boolean isFinish = true;

    /**
     * Stops the queue after the current item and shuts down the shared ExecutorUtil pool. Returns
     * the index of the item last started.
     */
    public int cancle() {
        return manageExecutorTask.cancle();
    }

    public int getStepAction() {
        return stepAction;
    }

    public void setStepAction(int stepAction) {
        this.stepAction = stepAction;
    }

    private ExecutorUtil executorUtil = ExecutorUtil.getInstance();

    public ManageExecutor() {
        // The task reads this same list instance, so later additions are visible to it.
        manageExecutorTask = new ManageExecutorTask<>(executorUtil, workerCallables);
    }

    /**
     * 采用顺序的执行方式添加任务
     *
     * @param t        对应具体的任务回调展示
     * @param callable 具体的任务内容
     */
    public void runWorker(T t, Callable<Boolean> callable) {
        isFinish = false;
        CallableTask<T> callableTask = new CallableTask<>(t, callable);
        workerCallables.add(callableTask);
        // If the queue is idle this starts the next unrun item; while it is busy the running chain
        // reaches the new item by itself.
        manageExecutorTask.startRunWorkerCallable();
    }

    @Override
    public void runWorker(Runnable runnable) {
        workerRunnables.add(runnable);
        manageExecutorTask.startRunWorkerRunnable();
    }

    @Override
    public void runUI(Runnable runnable) {
        uiRunnables.add(runnable);
        manageExecutorTask.startRunUI();
    }

    public void setExecutorWorkerCallableListener(final ManageExecutorListener<T> manageExecutorListener) {
        manageExecutorTask.setExecutorWorkerCallableListener(new ExecutorWorkerListener<T>() {
            @Override
            public void runnerWokeListener(final T t, final int position) {
                executorUtil.runUI(new Runnable() {
                    @Override
                    public void run() {
                        manageExecutorListener.runnerWokeListener(t, position);
                    }
                });
            }

            @Override
            public void onWorkerSuccess(final String msg, final T t, final int position) {
                executorUtil.runUI(new Runnable() {
                    @Override
                    public void run() {
                        manageExecutorListener.onWorkerSuccess(msg, t, position);
                        // Checked on the UI thread when the report is delivered. With three items
                        // queued, position 2 triggers onFinish; a fourth item added before then
                        // moves the finish to position 3.
                        if (position == workerCallables.size() - 1) {
                            isFinish = true;
                            manageExecutorListener.onFinish();
                        }

                    }
                });

            }

            @Override
            public void onWorkerError(final String err, final T t, final int position) {
                executorUtil.runUI(new Runnable() {
                    @Override
                    public void run() {
                        manageExecutorListener.onWorkerError(err, t, position);
                        if (position == workerCallables.size() - 1) {
                            isFinish = true;
                            manageExecutorListener.onFinish();
                        }
                    }
                });

            }
        });
    }

    /**
     * Counts every callable ever queued, finished ones included.
     */
    public int getRunnableSize() {
        return workerCallables.size();
    }

    public void setExecutorWorkerRunnableListener(ExecutorWorkerListener executorWorkerRunnableUiListener) {
        manageExecutorTask.setExecutorWorkerRunnableListener(executorWorkerRunnableUiListener);
    }

    public void setExecutorUiListener(ExecutorWorkerListener executorUiListener) {
        manageExecutorTask.setExecutorUiListener(executorUiListener);
    }

    public boolean isFinish() {
        return isFinish;
    }


}

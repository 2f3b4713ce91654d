package com.mimerex.jieyou.utils.handler;

/**
 * Splits work between background threads and the main thread.
 */
public interface ExecutorInterface {

    /**
     * 创建子线程
     *
     * @param runnable 运行的子任务
     */
    void runWorker(Runnable runnable);


    /**
     * 创建UI线程
     *
     * @param runnable 运行回调主线程的任务
     */
    void runUI(Runnable runnable);

}

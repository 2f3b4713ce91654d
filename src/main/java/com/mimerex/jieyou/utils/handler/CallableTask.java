/*
 * Pairs a caller-chosen tag with a Boolean callable so a task queue can run the callable and
 * report its outcome against that tag; ManageExecutorTask treats true as success.
 */
package com.mimerex.jieyou.utils.handler;

import java.util.concurrent.Callable;

public class CallableTask<T> {
    private Callable<Boolean> callable;
    private T tag;

    public CallableTask(T tag, Callable<Boolean> callable) {
        this.tag = tag;
        this.callable = callable;
    }

    public Callable<Boolean> getCallable() {
        return callable;
    }

    public void setCallable(Callable<Boolean> callable) {
        this.callable = callable;
    }

    public T getTag() {
        return tag;
    }

    public void setTag(T tag) {
        this.tag = tag;
    }
}

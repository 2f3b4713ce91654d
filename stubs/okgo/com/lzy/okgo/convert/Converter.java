package com.lzy.okgo.convert;

/**
 * Stand-in for OkGo's Converter: turns the raw OkHttp response into the request's result type.
 * Runs on the thread that executes the request.
 */
public interface Converter<T> {

    T convertResponse(okhttp3.Response response) throws Throwable;
}

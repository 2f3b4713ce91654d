/*
 * Wraps OkGo requests as RxJava Observables. The string and generic-data methods delegate to
 * RxUtils.request with an HTTP method, and BaseApi.start uses the Type-based getData. The bitmap
 * and file methods call OkGo directly with a converter and wrap each result in an OkGo Response.
 * Each short overload passes null headers to its full form.
 */
package com.mimerex.jieyou.api.request;

import android.graphics.Bitmap;

import com.mimerex.jieyou.api.utils.RxUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.BitmapConvert;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpMethod;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Type;

/**
 * 使用Rxjava OkGo对请求参数的定义
 *
 * 创建被观察者Observable
 */

public class ServerApi {
    /**
     * 此方法返回一个字符串类型
     */
    public static Observable<String> getString(HttpParams params) {
        return getString(null, params);
    }

    /**
     * This variant uses GET against a fixed URL, not a URL from the caller.
     */
    public static Observable<String> getString(HttpHeaders headers, HttpParams params) {
        return RxUtils.request(HttpMethod.GET, "http://server.demo.example/OkHttpUtils/method", String
            .class, params, headers);
    }

    /**
     * 此方法返回一个任意类型
     */
    public static <T> Observable<T> getData(Type type, String url, HttpParams params) {
        return getData(type, url, null, params);
    }

    /**
     * The Type overload supports generic targets such as BaseResponse<T>. The Class overload below
     * serves plain, non-generic classes.
     */
    public static <T> Observable<T> getData(Type type, String url, HttpHeaders headers, HttpParams params) {
        return RxUtils.request(HttpMethod.POST, url, type, params, headers);
    }

    /**
     * 此方法返回一个任意类型
     */
    public static <T> Observable<T> getData(Class<T> clazz, String url,
                                               HttpParams params) {
        return getData(clazz, url, null, params);
    }

    public static <T> Observable<T> getData(Class<T> clazz, String url, HttpHeaders headers, HttpParams params) {
        return RxUtils.request(HttpMethod.POST, url, clazz, params, headers);
    }

    /**
     * 此方法返回一个图片类型的数据
     */
    public static Observable<Response<Bitmap>> getBitmap(String url,
                                                         HttpParams params) {
        return getBitmap(url, null, params);
    }

    /**
     * This method POSTs the request, and BitmapConvert decodes the response body into a Bitmap.
     */
    public static Observable<Response<Bitmap>> getBitmap(String url, HttpHeaders headers, HttpParams params) {
        return OkGo.<Bitmap>post(url)//
            .headers(headers)//
            .params(params)//
            .converter(new BitmapConvert())//
            .adapt(new ObservableResponse<>());
    }

    /**
     * 此方法返回一个文件
     */
    public static Observable<Response<File>> getFile(String url, HttpParams params) {
        return getFile(url, null, params);
    }

    /**
     * Unlike getBitmap, this method uses GET. FileConvert writes the body to a File, which is
     * returned inside the Response.
     */
    public static Observable<Response<File>> getFile(String url, HttpHeaders headers, HttpParams params) {
        return OkGo.<File>get(url)//
            .headers(headers)//
            .params(params)//
            .converter(new FileConvert())//
            .adapt(new ObservableResponse<>());
    }
}

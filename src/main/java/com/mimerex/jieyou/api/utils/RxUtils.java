package com.mimerex.jieyou.api.utils;

import com.mimerex.jieyou.api.callback.JsonConvert;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpMethod;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okrx2.adapter.ObservableBody;

import io.reactivex.Observable;

import java.lang.reflect.Type;

/**
 * 用 OkGo 发请求并转成 RxJava 的 Observable，响应体由 JsonConvert 按 type 解析
 */
public class RxUtils {

    /**
     * @param method  GET 或 POST
     * @param url     请求地址
     * @param type    返回数据的类型（Class 或带泛型的 Type）
     * @param params  请求参数（GET 放在地址上，POST 作为表单），可为 null
     * @param headers 请求头，可为 null
     * @return 发出解析后的返回数据的 Observable
     */
    public static <T> Observable<T> request(HttpMethod method, String url, Type type, HttpParams params, HttpHeaders headers) {
        // Only GET and POST are handled. Any other method, including null, falls through to the
        // exception below.
        if (method == HttpMethod.GET) {
            // Each request gets its own JsonConvert because the converter carries the target type.
            return OkGo.<T>get(url)
                    .headers(headers)
                    .params(params)
                    .converter(new JsonConvert<T>(type))
                    .adapt(new ObservableBody<T>());
        } else if (method == HttpMethod.POST) {
            return OkGo.<T>post(url)
                    .headers(headers)
                    .params(params)
                    .converter(new JsonConvert<T>(type))
                    .adapt(new ObservableBody<T>());
        }
        // Thrown before any request is built, so nothing is sent for an unsupported method.
        throw new IllegalArgumentException("unsupported http method: " + method);
    }
}

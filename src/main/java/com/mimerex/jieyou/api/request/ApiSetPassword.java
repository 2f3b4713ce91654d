/*
 * Describes the call that sets a user's login password, at path api/user/setPassword. The reply is
 * decoded as a BaseResponse holding a String. Callers build an instance with create(), supply the
 * posted values through addParams, and then call start with an observer.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 设置登录密码
 */
public class ApiSetPassword extends BaseApi<String> {

    private ApiSetPassword() {
        HttpParams params = new HttpParams();
        params.put("userId", "", new boolean[0]);
        params.put("mobile", "", new boolean[0]);
        params.put("password", "", new boolean[0]);
    }

    public static ApiSetPassword create() {
        return new ApiSetPassword();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    /**
     * The path here resolves to base URL plus /api/user/setPassword.
     */
    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","setPassword");
    }
}

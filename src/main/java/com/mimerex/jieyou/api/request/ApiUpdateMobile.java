/*
 * Describes the call that changes a user's mobile number, at path api/user/updateMobile. A
 * verification code is posted along with the new number. The reply is a BaseResponse holding a
 * String. Callers use create(), then addParams, then start with an observer.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 修改手机号
 */
public class ApiUpdateMobile extends BaseApi<String> {

    private ApiUpdateMobile() {
        HttpParams params = new HttpParams();
        params.put("userId", "", new boolean[0]);
        params.put("mobile", "", new boolean[0]);
        params.put("verificationCode", "", new boolean[0]);
    }

    public static ApiUpdateMobile create() {
        return new ApiUpdateMobile();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    /**
     * The path here resolves to base URL plus /api/user/updateMobile.
     */
    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","updateMobile");
    }
}

/*
 * Describes the call that reports a post, at path api/report/addReport. Unlike most calls in this
 * package, its module segment is report rather than user. The reply is decoded as a BaseResponse
 * holding a String. Callers use create(), addParams and start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 举报Post
 */
public class ApiReport extends BaseApi<String> {

    private ApiReport() {
        HttpParams params = new HttpParams();
        params.put("userId", "", new boolean[0]);
        params.put("blogId", "", new boolean[0]);
        params.put("report", "", new boolean[0]);
    }

    public static ApiReport create() {
        return new ApiReport();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    /**
     * The path here is api/report/addReport.
     */
    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","report","addReport");
    }
}

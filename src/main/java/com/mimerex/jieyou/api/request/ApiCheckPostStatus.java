/*
 * Defines the checkPostStatus call under api/blog, taking sendAddress, receiveAddress, pageNumber
 * and size, with a BaseResponse<CheckPostStatusBean> reply.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.CheckPostStatusBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 查询物流情况
 */

public class ApiCheckPostStatus extends BaseApi<CheckPostStatusBean> {
    /**
     * All four keys start as empty strings, including the numeric-looking pageNumber and size. By
     * contrast, ApiFindBlogsByType sets pageNumber to "0".
     */
    private ApiCheckPostStatus() {
        HttpParams params = new HttpParams();
        params.put("sendAddress", "", new boolean[0]);
        params.put("receiveAddress", "", new boolean[0]);
        params.put("pageNumber", "", new boolean[0]);
        params.put("size", "", new boolean[0]);
    }

    public static ApiCheckPostStatus create() {
        return new ApiCheckPostStatus();
    }

    @Override
    protected Type getType() {
        // The CheckPostStatusBean argument tells the parser which class to build for the wrapped
        // value.
        return new TypeToken<BaseResponse<CheckPostStatusBean>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "checkPostStatus");
    }
}

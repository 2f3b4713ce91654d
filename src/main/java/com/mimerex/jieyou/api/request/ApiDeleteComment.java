/*
 * Defines the delComment call under api/blog with a BaseResponse<String> reply. The action string
 * is delComment, not deleteComment as the class name reads.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 删除评论
 */

public class ApiDeleteComment extends BaseApi<String> {
    /**
     * Holds empty loginUserId and commentId entries in an HttpParams.
     */
    private ApiDeleteComment() {
        HttpParams params = new HttpParams();
        params.put("loginUserId", "", new boolean[0]);
        params.put("commentId", "", new boolean[0]);
    }

    public static ApiDeleteComment create() {
        return new ApiDeleteComment();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "delComment");
    }
}

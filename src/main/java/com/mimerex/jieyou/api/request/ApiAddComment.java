/*
 * Defines the addComment call under api/blog with a BaseResponse<String> reply, obtained through
 * create().
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 添加评论
 */

public class ApiAddComment extends BaseApi<String> {
    /**
     * Puts four empty-string keys into an HttpParams: fromUserId, toUserId, blogid and
     * commentContent. The blog key is spelled blogid, all lower case.
     */
    private ApiAddComment() {
        HttpParams params = new HttpParams();
        params.put("fromUserId", "", new boolean[0]);
        params.put("toUserId", "", new boolean[0]);
        params.put("blogid", "", new boolean[0]);
        params.put("commentContent", "", new boolean[0]);
    }

    public static ApiAddComment create() {
        return new ApiAddComment();
    }

    @Override
    protected Type getType() {
        // When handed to a JsonConvert, this BaseResponse type makes it check the reply code for
        // -100.
        return new TypeToken<BaseResponse<String>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "addComment");
    }
}

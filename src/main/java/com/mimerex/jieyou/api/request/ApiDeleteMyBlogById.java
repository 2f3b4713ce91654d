/*
 * Defines the deleteMyBlogById call under api/blog, replying with BaseResponse<String>.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 删除文章
 */

public class ApiDeleteMyBlogById extends BaseApi<String> {
    /**
     * Puts only an empty blogid key and no user id, unlike ApiDeleteComment, which also sets
     * loginUserId.
     */
    private ApiDeleteMyBlogById() {
        HttpParams params = new HttpParams();
        params.put("blogid", "", new boolean[0]);
    }

    public static ApiDeleteMyBlogById create() {
        return new ApiDeleteMyBlogById();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "deleteMyBlogById");
    }
}

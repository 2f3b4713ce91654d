/*
 * Defines the findBlogsByTypeAndKey call under api/blog. Its reply wraps a GetUserBlogsBean, not
 * the FindBlogByTypeBean that ApiFindBlogsByType uses.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserBlogsBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 根据文章类型和关键字查找文章
 */

public class ApiFindBlogsByTypeAndKey extends BaseApi<GetUserBlogsBean> {
    /**
     * Sets blogType, key, pageNumber and size to empty strings. Here pageNumber has no "0"
     * default, unlike ApiFindBlogsByType.
     */
    private ApiFindBlogsByTypeAndKey() {
        HttpParams params = new HttpParams();
        params.put("blogType", "", new boolean[0]);
        params.put("key", "", new boolean[0]);
        params.put("pageNumber", "", new boolean[0]);
        params.put("size", "", new boolean[0]);
    }

    public static ApiFindBlogsByTypeAndKey create() {
        return new ApiFindBlogsByTypeAndKey();
    }

    @Override
    protected Type getType() {
        // The GetUserBlogsBean argument decides which class Gson builds for the wrapped value.
        return new TypeToken<BaseResponse<GetUserBlogsBean>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "findBlogsByTypeAndKey");
    }
}

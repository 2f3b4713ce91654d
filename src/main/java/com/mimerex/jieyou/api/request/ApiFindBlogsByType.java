/*
 * Defines the findBlogsByType call under api/blog, whose reply is a BaseResponse wrapping a
 * FindBlogByTypeBean.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.FindBlogByTypeBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 根据文章类型查找文章
 */

public class ApiFindBlogsByType extends BaseApi<FindBlogByTypeBean> {
    /**
     * pageNumber starts at "0", the only non-empty default among the request classes here. size
     * and blogType are empty strings.
     */
    private ApiFindBlogsByType() {
        HttpParams params = new HttpParams();
        params.put("pageNumber", "0", new boolean[0]);
        params.put("size", "", new boolean[0]);
        params.put("blogType", "", new boolean[0]);
    }

    public static ApiFindBlogsByType create() {
        return new ApiFindBlogsByType();
    }

    @Override
    protected Type getType() {
        // The FindBlogByTypeBean argument decides which class is built for the wrapped value.
        return new TypeToken<BaseResponse<FindBlogByTypeBean>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "findBlogsByType");
    }
}

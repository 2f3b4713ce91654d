/*
 * Defines the blogDetailById call under api/blog, whose reply is a BaseResponse wrapping a
 * BlogsDetailBean.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.BlogsDetailBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 查看文章详情
 */

public class ApiBlogDetailById extends BaseApi<BlogsDetailBean> {
    /**
     * Places a single empty blogid entry in an HttpParams.
     */
    private ApiBlogDetailById() {
        HttpParams params = new HttpParams();
        params.put("blogid", "", new boolean[0]);
    }

    public static ApiBlogDetailById create() {
        return new ApiBlogDetailById();
    }

    @Override
    protected Type getType() {
        // Because BlogsDetailBean is not Void, a JsonConvert given this type parses the full
        // envelope and runs the -100 check instead of using SimpleResponse.
        return new TypeToken<BaseResponse<BlogsDetailBean>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "blogDetailById");
    }
}

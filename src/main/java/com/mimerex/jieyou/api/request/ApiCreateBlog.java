/*
 * Defines the createBlog call under api/blog, which sets more keys than any other request here,
 * with a BaseResponse<String> reply.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 创建文章/报价
 */

public class ApiCreateBlog extends BaseApi<String> {
    /**
     * Sets twelve empty keys: blogId (camel case, unlike the blogid used by the detail, delete,
     * favorite and comment calls), description, media JSON, type, external link, product name,
     * both addresses with their display forms, transport type and userId.
     */
    private ApiCreateBlog() {
        HttpParams params = new HttpParams();
        params.put("blogId", "", new boolean[0]);
        params.put("blogDescription", "", new boolean[0]);
        params.put("blogMediaJson", "", new boolean[0]);
        params.put("blogType", "", new boolean[0]);
        params.put("extLink", "", new boolean[0]);
        params.put("productName", "", new boolean[0]);
        params.put("receiveAddress", "", new boolean[0]);
        params.put("receiveAddressDisplay", "", new boolean[0]);
        params.put("sendAddress", "", new boolean[0]);
        params.put("sendAddressDisplay", "", new boolean[0]);
        params.put("transportType", "", new boolean[0]);
        params.put("userId", "", new boolean[0]);
    }

    /**
     * Use this factory; the constructor is private.
     */
    public static ApiCreateBlog create() {
        return new ApiCreateBlog();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "createBlog");
    }
}

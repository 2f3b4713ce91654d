/*
 * Models the "fireMyBlogById" call in the "blog" group. Its reply uses CheckPostStatusBean as the
 * result type, wrapped in BaseResponse.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.CheckPostStatusBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiFireMyBlogById extends BaseApi<CheckPostStatusBean>{
    /**
     * Static factory paired with the private constructor. Each call returns a new, separate
     * instance.
     */
    public static ApiFireMyBlogById create(){
        return new ApiFireMyBlogById();
    }

    private ApiFireMyBlogById(){
        HttpParams params = new HttpParams();
        params.put("blogid", "");
    }

    @Override
    protected Type getType() {
        // Yields BaseResponse<CheckPostStatusBean> with its type argument intact.
        return new TypeToken<BaseResponse<CheckPostStatusBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "fireMyBlogById");
    }
}

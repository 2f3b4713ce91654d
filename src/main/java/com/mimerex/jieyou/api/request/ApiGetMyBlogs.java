/*
 * Models the "getMyBlogs" call in the "blog" group. The reply is typed GetUserBlogsBean, the same
 * class that the user-blogs and favorites calls use.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserBlogsBean;

import java.lang.reflect.Type;

public class ApiGetMyBlogs extends BaseApi<GetUserBlogsBean>{
    public static ApiGetMyBlogs create(){
        return new ApiGetMyBlogs();
    }

    /**
     * Empty and private, so create() is the only way in from outside.
     */
    private ApiGetMyBlogs(){
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<GetUserBlogsBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "getMyBlogs");
    }
}

/*
 * Models the "getUserBlogs" call in the "blog" group, with a GetUserBlogsBean reply inside
 * BaseResponse. Instances are made by create().
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserBlogsBean;

import java.lang.reflect.Type;

public class ApiGetUserBlogs extends BaseApi<GetUserBlogsBean>{
    public static ApiGetUserBlogs create(){
        return new ApiGetUserBlogs();
    }

    private ApiGetUserBlogs(){
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<GetUserBlogsBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        // Only the operation name separates this bean from the one built for getMyBlogs.
        return new BaseApiBean("api", "blog", "getUserBlogs");
    }
}

/*
 * Models the "myFavoriteBlogs" call in the "blog" group. It is typed with the same
 * GetUserBlogsBean reply as getMyBlogs and getUserBlogs.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserBlogsBean;

import java.lang.reflect.Type;

public class ApiMyFavoriteBlogs extends BaseApi<GetUserBlogsBean> {
    public static ApiMyFavoriteBlogs create(){
        return new ApiMyFavoriteBlogs();
    }

    /**
     * Empty and private, so instances come from create().
     */
    private ApiMyFavoriteBlogs(){
    }

    @Override
    protected Type getType() {
        // Captures BaseResponse<GetUserBlogsBean> with its type argument intact.
        return new TypeToken<BaseResponse<GetUserBlogsBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "myFavoriteBlogs");
    }
}

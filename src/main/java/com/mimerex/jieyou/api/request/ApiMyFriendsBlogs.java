/*
 * Models the "myFriendsBlogs" call in the "blog" group. Its reply has its own GetMyFriendBlogsBean
 * type rather than GetUserBlogsBean.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetMyFriendBlogsBean;

import java.lang.reflect.Type;

public class ApiMyFriendsBlogs extends BaseApi<GetMyFriendBlogsBean> {
    public static ApiMyFriendsBlogs create(){
        return new ApiMyFriendsBlogs();
    }
    /**
     * Empty and private, so only create() builds instances from outside.
     */
    private ApiMyFriendsBlogs(){
    }

    @Override
    protected Type getType() {
        // Returns the parameterized BaseResponse<GetMyFriendBlogsBean> type rather than the raw
        // class.
        return new TypeToken<BaseResponse<GetMyFriendBlogsBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "myFriendsBlogs");
    }
}

/*
 * Defines the addGrougMemberber call under api/user with a BaseResponse<String> reply. The action
 * string matches the class name exactly.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 添加群成员
 */

public class ApiAddGrougMemberber extends BaseApi<String> {
    /**
     * Holds empty userIds and groupId entries in an HttpParams.
     */
    private ApiAddGrougMemberber() {
        HttpParams params = new HttpParams();
        params.put("userIds", "", new boolean[0]);
        params.put("groupId", "", new boolean[0]);
    }

    /**
     * Static factory. The constructor is private, so this is the one place instances are made.
     */
    public static ApiAddGrougMemberber create() {
        return new ApiAddGrougMemberber();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "addGrougMemberber");
    }
}

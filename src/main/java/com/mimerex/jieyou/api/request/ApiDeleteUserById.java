/*
 * Defines the deleteUserByid call under api/user with a BaseResponse<String> reply.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;

import java.lang.reflect.Type;

/**
 * 删除用户
 */

public class ApiDeleteUserById extends BaseApi<String> {
    /**
     * Builds no HttpParams at all; this is the only request here with an empty constructor.
     */
    private ApiDeleteUserById() {

    }

    public static ApiDeleteUserById create() {
        return new ApiDeleteUserById();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        // The action string spells Byid with a lower-case i, which differs from the class name.
        return new BaseApiBean("api", "user", "deleteUserByid");
    }
}

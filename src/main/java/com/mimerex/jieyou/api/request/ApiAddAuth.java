/*
 * Defines the addAuth call under api/user, whose reply is parsed as a BaseResponse<String>.
 * Instances come only from create().
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 修改权限tag
 */

public class ApiAddAuth extends BaseApi<String> {
    /**
     * Builds an HttpParams with loginUserId, friendUserId and auth, each an empty string, passing
     * an empty boolean array as put's trailing varargs.
     */
    private ApiAddAuth() {
        HttpParams params = new HttpParams();
        params.put("loginUserId", "", new boolean[0]);
        params.put("friendUserId", "", new boolean[0]);
        params.put("auth", "", new boolean[0]);
    }

    public static ApiAddAuth create() {
        return new ApiAddAuth();
    }

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass keeps the generic argument, so the Type returned is
        // BaseResponse<String> rather than the erased BaseResponse.
        return new TypeToken<BaseResponse<String>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "addAuth");
    }
}

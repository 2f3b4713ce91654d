/*
 * Defines the addStar call under api/user with a BaseResponse<String> reply, reachable only
 * through create().
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 将好友标为星标好友
 */

public class ApiAddStar extends BaseApi<String> {
    /**
     * Uses the same three keys as ApiAddAuth (loginUserId, friendUserId and auth), all empty
     * strings. The endpoint name in createApiBean is what sets the two apart.
     */
    private ApiAddStar() {
        HttpParams params = new HttpParams();
        params.put("loginUserId", "", new boolean[0]);
        params.put("friendUserId", "", new boolean[0]);
        params.put("auth", "", new boolean[0]);
    }

    public static ApiAddStar create() {
        return new ApiAddStar();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "addStar");
    }
}

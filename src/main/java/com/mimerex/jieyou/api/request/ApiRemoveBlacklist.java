/*
 * Describes the call that removes a user from another user's blacklist, at path
 * api/user/removeBlacklist. The reply is decoded as a BaseResponse wrapping a String. Callers get
 * an instance from create(), set the posted values with addParams, and send it with start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 删除黑名单
 */
public class ApiRemoveBlacklist extends BaseApi<String> {

    private ApiRemoveBlacklist() {
        HttpParams params = new HttpParams();
        params.put("userId", "", new boolean[0]);
        params.put("blackUserId", "", new boolean[0]);
    }

    public static ApiRemoveBlacklist create() {
        return new ApiRemoveBlacklist();
    }

    /**
     * TypeToken keeps the full generic type, which a plain class literal would lose.
     */
    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","removeBlacklist");
    }
}

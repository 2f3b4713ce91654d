/*
 * Describes the call that deletes a friend, at path api/user/removeFriend. The reply is decoded as
 * a BaseResponse holding a String. An instance comes from create(), receives its posted values
 * through addParams, and is sent with start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 删除好友
 */
public class ApiRemoveFriend extends BaseApi<String> {

    private ApiRemoveFriend() {
        HttpParams params = new HttpParams();
        params.put("loginUserId", "", new boolean[0]);
        params.put("friendUserId", "", new boolean[0]);
    }

    public static ApiRemoveFriend create() {
        return new ApiRemoveFriend();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    /**
     * These three segments become the M, C and A parts that BaseApi.getUrl appends to the base
     * URL.
     */
    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","removeFriend");
    }
}

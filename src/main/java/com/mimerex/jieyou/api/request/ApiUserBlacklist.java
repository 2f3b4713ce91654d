/*
 * Describes the paged call that fetches a user's blacklist, at path api/user/userBlacklist. The
 * posted values include the page number and page size. The reply is decoded as a BaseResponse
 * wrapping a UserBlacklistBean. Callers use create(), addParams and start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.UserBlacklistBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 用户黑名单列表
 */
public class ApiUserBlacklist extends BaseApi<UserBlacklistBean> {

    private ApiUserBlacklist() {
        HttpParams params = new HttpParams();
        params.put("userId", "", new boolean[0]);
        params.put("pageNumber", 0, new boolean[0]);
        params.put("size", 0, new boolean[0]);
    }

    public static ApiUserBlacklist create() {
        return new ApiUserBlacklist();
    }

    /**
     * The payload type must match the declared BaseApi<UserBlacklistBean>, since start passes
     * observers this decoded response.
     */
    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<UserBlacklistBean>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","userBlacklist");
    }
}

/*
 * Describes the call that fetches a user's friend list, at path api/user/userFriendList. The reply
 * is decoded as a BaseResponse wrapping a UserFriendListBean. An instance comes from create(),
 * gets its posted values through addParams, and is sent with start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.UserFriendListBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 好友列表
 */
public class ApiUserFriendList extends BaseApi<UserFriendListBean> {

    private ApiUserFriendList() {
        HttpParams params = new HttpParams();
        params.put("userId", "", new boolean[0]);
    }

    public static ApiUserFriendList create() {
        return new ApiUserFriendList();
    }

    /**
     * TypeToken keeps the UserFriendListBean argument inside BaseResponse, so Gson can build the
     * nested bean.
     */
    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<UserFriendListBean>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","userFriendList");
    }
}

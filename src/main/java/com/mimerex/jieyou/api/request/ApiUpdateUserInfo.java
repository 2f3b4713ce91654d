/*
 * Describes the call that updates a user's profile, such as nickname, sex, signature and address,
 * at path api/user/updateUserInfo. The reply is decoded as a BaseResponse wrapping a String.
 * Instances come from create(), take their posted values through addParams, and are sent with
 * start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 修改用户信息
 */
public class ApiUpdateUserInfo extends BaseApi<String> {

    private ApiUpdateUserInfo() {
        HttpParams params = new HttpParams();
        params.put("userId", "", new boolean[0]);
        params.put("nickName", "", new boolean[0]);
        params.put("sex", "", new boolean[0]);
        params.put("signature", "", new boolean[0]);
        params.put("address", "", new boolean[0]);
    }

    public static ApiUpdateUserInfo create() {
        return new ApiUpdateUserInfo();
    }

    /**
     * The anonymous TypeToken subclass captures BaseResponse<String> so Gson can decode the
     * generic wrapper.
     */
    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","updateUserInfo");
    }
}

/*
 * Describes the call that uploads the phone's local contact numbers for the logged-in user, at
 * path api/user/uploadLocalMobileList. The reply is decoded as a BaseResponse holding a String.
 * Callers get an instance from create(), attach the list through addParams, and send it with
 * start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 上传本地手机通讯录
 */
public class ApiUploadLocalMobileList extends BaseApi<String> {

    private ApiUploadLocalMobileList() {
        HttpParams params = new HttpParams();
        params.put("loginUserId", "", new boolean[0]);
        params.put("mobileList", "", new boolean[0]);
    }

    public static ApiUploadLocalMobileList create() {
        return new ApiUploadLocalMobileList();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    /**
     * The path here resolves to base URL plus /api/user/uploadLocalMobileList.
     */
    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","uploadLocalMobileList");
    }
}

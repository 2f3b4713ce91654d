/*
 * Describes the call in which a group owner renames a group, at path api/user/updateGroupName. The
 * reply is decoded as a BaseResponse wrapping a String. An instance is obtained from create(),
 * given its posted values through addParams, and sent with start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 修改群名称
 */
public class ApiUpdateGroupName extends BaseApi<String> {

    private ApiUpdateGroupName() {
        HttpParams params = new HttpParams();
        params.put("masterUserId", "", new boolean[0]);
        params.put("groupId", "", new boolean[0]);
        params.put("groupName", "", new boolean[0]);
    }

    public static ApiUpdateGroupName create() {
        return new ApiUpdateGroupName();
    }

    /**
     * The TypeToken subclass keeps the generic argument, so the String payload can be decoded.
     */
    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","updateGroupName");
    }
}

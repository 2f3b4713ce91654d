/*
 * Models the "isBlogRed" call in the "user" group, whose reply is a Boolean wrapped in
 * BaseResponse.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiIsBlogRed extends BaseApi<Boolean>{
    public static ApiIsBlogRed create() {
        return new ApiIsBlogRed();
    }

    /**
     * Private, so it is reached only through create().
     */
    private ApiIsBlogRed() {
        HttpParams params = new HttpParams();
        params.put("userId", "");
        params.put("blackUserId", "");
    }

    @Override
    protected Type getType() {
        // The anonymous subclass, split over two lines, is what captures BaseResponse<Boolean> for
        // getType().
        return new TypeToken<BaseResponse<Boolean>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "isBlogRed");
    }
}

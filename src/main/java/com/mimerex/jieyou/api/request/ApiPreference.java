package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 用户增加喜好
 */
public class ApiPreference extends BaseApi<String> {

    private ApiPreference() {
        HttpParams params = new HttpParams();
        params.put("loginUserId", "", new boolean[0]);
        params.put("preference", "", new boolean[0]);
    }

    public static ApiPreference create() {
        return new ApiPreference();
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson can decode the nested
     * String payload.
     */
    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","preference");
    }
}

/*
 * Models the "hasRed" call in the "user" group, whose reply value is a single Boolean wrapped in
 * BaseResponse.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiHasRed extends BaseApi<Boolean>{
    public static ApiHasRed create(){
        return new ApiHasRed();
    }

    private ApiHasRed(){
        HttpParams params = new HttpParams();
        params.put("loginUserId", "");
    }
    @Override
    protected Type getType() {
        // Uses the boxed Boolean because generics cannot take primitive types. It returns the full
        // BaseResponse<Boolean> type.
        return new TypeToken<BaseResponse<Boolean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "hasRed");
    }
}

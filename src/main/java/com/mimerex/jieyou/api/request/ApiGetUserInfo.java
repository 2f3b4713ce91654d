/*
 * Models the "getUserInfo" call in the "user" group, answered with a GetUserInfoBean wrapped in
 * BaseResponse.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserInfoBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiGetUserInfo extends BaseApi<GetUserInfoBean>{
    public static ApiGetUserInfo create(){
        return new ApiGetUserInfo();
    }

    /**
     * Private, so code outside this class gets instances only through create().
     */
    private ApiGetUserInfo(){
        HttpParams params = new HttpParams();
        params.put("userId", "");
    }

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass records the type argument that erasure would otherwise
        // remove.
        return new TypeToken<BaseResponse<GetUserInfoBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "getUserInfo");
    }
}

/*
 * Sets up the "invitationUser" call in the "user" group; the operation string differs from the
 * class name. Its reply is typed as a plain String.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiInviteUser extends BaseApi<String>{
    public static ApiInviteUser create(){
        // Static factory over the private constructor.
        return new ApiInviteUser();
    }

    private ApiInviteUser(){
        HttpParams params = new HttpParams();
        params.put("mobile", "");
        params.put("userId", "");
    }

    @Override
    protected Type getType() {
        // BaseResponse<String> with its type argument kept.
        return new TypeToken<BaseResponse<String>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "invitationUser");
    }
}

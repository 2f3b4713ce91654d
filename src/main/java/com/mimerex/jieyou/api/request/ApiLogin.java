/*
 * Models the "login" call in the "user" group, whose reply is a LoginSuccessBean. The
 * verification-code login shares that reply type.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.LoginSuccessBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiLogin extends BaseApi<LoginSuccessBean> {
    public static ApiLogin create() {
        return new ApiLogin();
    }

    /**
     * Private, so instances come only from create().
     */
    private ApiLogin() {
        HttpParams params = new HttpParams();
        params.put("mobile", "");
        params.put("password", "");
    }

    @Override
    protected Type getType() {
        // Returns BaseResponse<LoginSuccessBean> with the type argument kept at runtime.
        return new TypeToken<BaseResponse<LoginSuccessBean>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "login");
    }
}

/*
 * Models the "loginVerificationCode" call in the "user" group. It answers with the same
 * LoginSuccessBean as the password login, so both replies have one result type.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.LoginSuccessBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiLoginVerificationCode extends BaseApi<LoginSuccessBean> {

    public static ApiLoginVerificationCode create() {
        return new ApiLoginVerificationCode();
    }

    /**
     * Private, so create() is the public way to get an instance.
     */
    private ApiLoginVerificationCode() {
        HttpParams params = new HttpParams();
        params.put("mobile", "");
        params.put("verificationCode", "");
    }

    @Override
    protected Type getType() {
        // Captures BaseResponse<LoginSuccessBean> as the response type, generic argument included.
        return new TypeToken<BaseResponse<LoginSuccessBean>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "loginVerificationCode");
    }
}

/*
 * Describes the call that sends a text message to a mobile number, at path api/user/sendSMS. Its
 * reply is decoded as a BaseResponse wrapping a LoginSuccessBean, not a String. An instance comes
 * from create(), gets its values through addParams, and is started with start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.LoginSuccessBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 发送短信
 */
public class ApiSendSms extends BaseApi<LoginSuccessBean> {

    private ApiSendSms() {
        HttpParams params = new HttpParams();
        params.put("mobile", "", new boolean[0]);
    }

    public static ApiSendSms create() {
        return new ApiSendSms();
    }

    /**
     * The payload type must match the declared BaseApi<LoginSuccessBean>, because start hands
     * observers this decoded type.
     */
    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<LoginSuccessBean>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","sendSMS");
    }
}

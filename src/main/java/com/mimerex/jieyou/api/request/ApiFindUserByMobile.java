/*
 * Models the "findUserByMobile" call in the "user" group, whose reply is typed as a
 * FindUserByMobileBean inside BaseResponse.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.FindUserByMobileBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiFindUserByMobile extends BaseApi<FindUserByMobileBean>{
    public static ApiFindUserByMobile create() {
        return new ApiFindUserByMobile();
    }

    /**
     * Private, so outside code must go through create().
     */
    private ApiFindUserByMobile() {
        HttpParams params = new HttpParams();
        params.put("mobile", "");
    }

    @Override
    protected Type getType() {
        // The empty anonymous subclass body is what lets TypeToken capture the generic argument at
        // runtime.
        return new TypeToken<BaseResponse<FindUserByMobileBean>>() {
        }.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "findUserByMobile");
    }
}

/*
 * Defines the enterpriseCertification call under api/user, replying with BaseResponse<String>.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 企业用户认证
 */

public class ApiEnterpriseCertification extends BaseApi<String> {
    /**
     * Prepares four empty keys: loginUserId, enterpriseName, businessLicense and website.
     */
    private ApiEnterpriseCertification() {
        HttpParams params = new HttpParams();
        params.put("loginUserId", "", new boolean[0]);
        params.put("enterpriseName", "", new boolean[0]);
        params.put("businessLicense", "", new boolean[0]);
        params.put("website", "", new boolean[0]);
    }

    public static ApiEnterpriseCertification create() {
        return new ApiEnterpriseCertification();
    }

    @Override
    protected Type getType() {
        // As with the other user calls, the wrapped value is read as a String, so the reply needs
        // no bean class.
        return new TypeToken<BaseResponse<String>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "enterpriseCertification");
    }
}

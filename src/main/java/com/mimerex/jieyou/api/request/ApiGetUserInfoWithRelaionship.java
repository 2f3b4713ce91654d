/*
 * Models the "getUserInfoWithRelaionship" call in the "user" group, with a
 * GetUserInfoWithRelationshipBean reply wrapped in BaseResponse.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserInfoWithRelationshipBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiGetUserInfoWithRelaionship extends BaseApi<GetUserInfoWithRelationshipBean>{
    public static ApiGetUserInfoWithRelaionship create(){
        // Returns a new instance each time, since the constructor is private.
        return new ApiGetUserInfoWithRelaionship();
    }

    private ApiGetUserInfoWithRelaionship(){
        HttpParams params = new HttpParams();
        params.put("loginUserId", "");
        params.put("userId", "");
    }

    @Override
    protected Type getType() {
        // Gives the parameterized response type so the bean type argument is not erased.
        return new TypeToken<BaseResponse<GetUserInfoWithRelationshipBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "getUserInfoWithRelaionship");
    }
}

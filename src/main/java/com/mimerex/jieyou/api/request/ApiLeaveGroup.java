/*
 * Models the "leaveGroup" call in the "user" group, with its reply typed as a String inside
 * BaseResponse.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiLeaveGroup extends BaseApi<String>{
    public static ApiLeaveGroup create(){
        // Each call returns a new instance; there is no shared or cached copy.
        return new ApiLeaveGroup();
    }

    private ApiLeaveGroup(){
        HttpParams params = new HttpParams();
        params.put("loginUserId", "");
        params.put("groupId", "");
    }

    @Override
    protected Type getType() {
        // Captures the full generic type, not just BaseResponse.
        return new TypeToken<BaseResponse<String>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "leaveGroup");
    }
}

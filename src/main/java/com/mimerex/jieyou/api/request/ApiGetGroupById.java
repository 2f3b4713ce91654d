/*
 * Models the "getGroupById" call, which sits in the "user" group, with one GetGroupByIdBean as its
 * typed reply.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetGroupByIdBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiGetGroupById extends BaseApi<GetGroupByIdBean> {

    /**
     * Each call builds a new instance through the private constructor.
     */
    public static ApiGetGroupById create(){
        return new ApiGetGroupById();
    }

    private ApiGetGroupById(){
        HttpParams params = new HttpParams();
        params.put("groupId", "");
    }

    @Override
    protected Type getType() {
        // Wraps the bean type in BaseResponse so that the full generic type survives erasure.
        return new TypeToken<BaseResponse<GetGroupByIdBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "getGroupById");
    }
}

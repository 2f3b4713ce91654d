/*
 * Models the "getGroupByUserId" call in the "user" group, whose reply is a list of
 * GetGroupByUserIdBean. Its constructor does nothing.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetGroupByUserIdBean;

import java.lang.reflect.Type;
import java.util.List;

public class ApiGetGroupByUserId extends BaseApi<List<GetGroupByUserIdBean>> {
    public static ApiGetGroupByUserId create(){
        return new ApiGetGroupByUserId();
    }

    private ApiGetGroupByUserId(){
    }

    @Override
    protected Type getType() {
        // The TypeToken keeps both levels of generics, BaseResponse and List, so the element type
        // GetGroupByUserIdBean is not lost.
        return new TypeToken<BaseResponse<List<GetGroupByUserIdBean>>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "getGroupByUserId");
    }
}

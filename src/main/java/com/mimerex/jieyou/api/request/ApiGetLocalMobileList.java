/*
 * Models the "getLocalMobileList" call in the "user" group, whose reply is a List of
 * GetLocalMobileListBean wrapped in BaseResponse.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetLocalMobileListBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;
import java.util.List;

public class ApiGetLocalMobileList extends BaseApi<List<GetLocalMobileListBean>>{
    public static ApiGetLocalMobileList create(){
        return new ApiGetLocalMobileList();
    }

    /**
     * Private, so it is reached through create().
     */
    private ApiGetLocalMobileList(){
        HttpParams params = new HttpParams();
        params.put("loginUserId", "");
    }

    @Override
    protected Type getType() {
        // Nested generics need the TypeToken. List<GetLocalMobileListBean>.class is not legal
        // Java, and a raw List type would drop the element class.
        return new TypeToken<BaseResponse<List<GetLocalMobileListBean>>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "getLocalMobileList");
    }
}

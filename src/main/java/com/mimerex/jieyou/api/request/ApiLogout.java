/*
 * Sets up the "logout" call in the "user" group, whose reply is typed as a String. Its constructor
 * is empty.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;

import java.lang.reflect.Type;

public class ApiLogout extends BaseApi<String> {
    public static ApiLogout create(){
        return new ApiLogout();
    }

    private ApiLogout(){
    }

    @Override
    protected Type getType() {
        // Keeps the BaseResponse<String> type argument at runtime.
        return new TypeToken<BaseResponse<String>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "logout");
    }
}

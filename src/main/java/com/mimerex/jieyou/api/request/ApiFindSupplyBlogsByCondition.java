/*
 * Sets up the "findSupplyBlogsByCondition" call in the "blog" group, whose reply is a
 * FindBlogByTypeBean wrapped in BaseResponse. create() is the only public entry point, and the
 * overrides report the reply type and the BaseApiBean.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.FindBlogByTypeBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiFindSupplyBlogsByCondition extends BaseApi<FindBlogByTypeBean>{
    public static ApiFindSupplyBlogsByCondition create(){
        return new ApiFindSupplyBlogsByCondition();
    }

    private ApiFindSupplyBlogsByCondition(){
        HttpParams params = new HttpParams();
        params.put("sendAddress", "");
        params.put("pageNumber", "");
        params.put("size", "");
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<FindBlogByTypeBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        // The BaseApiBean differs from the other condition searches only in this third string.
        return new BaseApiBean("api", "blog", "findSupplyBlogsByCondition");
    }
}

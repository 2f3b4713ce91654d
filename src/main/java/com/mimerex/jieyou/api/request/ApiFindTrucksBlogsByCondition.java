/*
 * Models the "findTrucksBlogsByCondition" call in the "blog" group, which has a FindBlogByTypeBean
 * reply. An instance is made through create(). After that, getType() and createApiBean() supply
 * the generic reply type and the call's BaseApiBean.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.FindBlogByTypeBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiFindTrucksBlogsByCondition extends BaseApi<FindBlogByTypeBean>{
    public static ApiFindTrucksBlogsByCondition create(){
        return new ApiFindTrucksBlogsByCondition();
    }

    private ApiFindTrucksBlogsByCondition(){
        HttpParams params = new HttpParams();
        params.put("transportCode", "");
        params.put("sendAddress", "");
        params.put("receiveAddress", "");
        params.put("pageNumber", "");
        params.put("size", "");
    }

    @Override
    protected Type getType() {
        // A fresh anonymous TypeToken is built on each call. Its getType() returns the
        // parameterized BaseResponse<FindBlogByTypeBean>, not the raw class.
        return new TypeToken<BaseResponse<FindBlogByTypeBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "findTrucksBlogsByCondition");
    }
}

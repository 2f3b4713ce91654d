/*
 * Models the "findGoodsBlogsByCondition" call in the "blog" group, whose reply is a
 * FindBlogByTypeBean. Instances come only from create(). The two overrides supply the reply type
 * and the BaseApiBean for the call.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.FindBlogByTypeBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiFindGoodsBlogsByCondition extends BaseApi<FindBlogByTypeBean>{
    public static ApiFindGoodsBlogsByCondition create(){
        return new ApiFindGoodsBlogsByCondition();
    }

    private ApiFindGoodsBlogsByCondition(){
        HttpParams params = new HttpParams();
        params.put("sendAddress", "");
        params.put("receiveAddress", "");
        params.put("pageNumber", "");
        params.put("size", "");
    }

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass keeps the full BaseResponse<FindBlogByTypeBean> type,
        // which a plain class literal would lose to erasure.
        return new TypeToken<BaseResponse<FindBlogByTypeBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "findGoodsBlogsByCondition");
    }
}

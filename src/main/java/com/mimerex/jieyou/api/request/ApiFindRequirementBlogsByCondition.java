/*
 * Models the "findRequirementBlogsByCondition" call in the "blog" group. Its reply is typed
 * BaseResponse<FindBlogByTypeBean>, the same shape that the goods, supply and trucks condition
 * searches use.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.FindBlogByTypeBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

public class ApiFindRequirementBlogsByCondition extends BaseApi<FindBlogByTypeBean>{
    public static ApiFindRequirementBlogsByCondition create(){
        return new ApiFindRequirementBlogsByCondition();
    }

    /**
     * Private, so create() is the only way to get an instance from outside this class.
     */
    private ApiFindRequirementBlogsByCondition(){
        HttpParams params = new HttpParams();
        params.put("receiveAddress", "");
        params.put("pageNumber", "");
        params.put("size", "");
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<FindBlogByTypeBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "findRequirementBlogsByCondition");
    }
}

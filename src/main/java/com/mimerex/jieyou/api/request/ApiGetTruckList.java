/*
 * Sets up the "truckList" call in the "blog" group, whose reply is a TruckListBean from the
 * databean package rather than apibean.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.databean.TruckListBean;

import java.lang.reflect.Type;

public class ApiGetTruckList extends BaseApi<TruckListBean>{
    public static ApiGetTruckList create(){
        return new ApiGetTruckList();
    }

    /**
     * Does nothing; instances come from create().
     */
    private ApiGetTruckList(){
    }

    @Override
    protected Type getType() {
        // Keeps the generic BaseResponse<TruckListBean> type at runtime.
        return new TypeToken<BaseResponse<TruckListBean>>(){}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "blog", "truckList");
    }
}

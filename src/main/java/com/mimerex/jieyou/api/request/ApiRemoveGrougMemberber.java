/*
 * Describes the call in which a group owner removes members from a group. The endpoint segment is
 * spelled removeGrougMemberber, the same as the class name. The reply is a BaseResponse wrapping a
 * String. Use create(), then addParams, then start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 群主删除成员
 */
public class ApiRemoveGrougMemberber extends BaseApi<String> {

    private ApiRemoveGrougMemberber() {
        HttpParams params = new HttpParams();
        params.put("userIds", "", new boolean[0]);
        params.put("groupId", "", new boolean[0]);
        params.put("masterUserId", "", new boolean[0]);
    }

    public static ApiRemoveGrougMemberber create() {
        return new ApiRemoveGrougMemberber();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    /**
     * The action segment must match the server's spelling exactly, because getUrl uses it
     * verbatim.
     */
    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","user","removeGrougMemberber");
    }
}

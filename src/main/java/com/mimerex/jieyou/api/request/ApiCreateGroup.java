/*
 * Defines the createGroup call under api/user, whose reply wraps a CreateGroupBean rather than a
 * plain string.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.CreateGroupBean;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 创建群聊
 */

public class ApiCreateGroup extends BaseApi<CreateGroupBean> {
    /**
     * Sets masterUserId, userIds and groupName to empty strings. The userIds key is the same one
     * ApiAddGrougMemberber uses.
     */
    private ApiCreateGroup() {
        HttpParams params = new HttpParams();
        params.put("masterUserId", "", new boolean[0]);
        params.put("userIds", "", new boolean[0]);
        params.put("groupName", "", new boolean[0]);
    }

    public static ApiCreateGroup create() {
        return new ApiCreateGroup();
    }

    @Override
    protected Type getType() {
        // The CreateGroupBean argument lets a JsonConvert given this type build that bean for the
        // wrapped value.
        return new TypeToken<BaseResponse<CreateGroupBean>>() {}.getType();
    }

    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api", "user", "createGroup");
    }
}

/*
 * Describes the call that sends a chat message from one user to another, at path
 * api/message/sendMessage. The reply is decoded as a BaseResponse wrapping a String. Callers
 * obtain it with create(), attach the posted values with addParams, and run it with start.
 */
package com.mimerex.jieyou.api.request;

import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Type;

/**
 * 发送聊天消息
 */
public class ApiSendMessage extends BaseApi<String> {

    private ApiSendMessage() {
        HttpParams params = new HttpParams();
        params.put("fromUserId", "", new boolean[0]);
        params.put("toUserId", "", new boolean[0]);
        params.put("messageContent", "", new boolean[0]);
    }

    public static ApiSendMessage create() {
        return new ApiSendMessage();
    }

    @Override
    protected Type getType() {
        return new TypeToken<BaseResponse<String>>() {
        }.getType();
    }

    /**
     * The module segment is message, so the path becomes base URL plus /api/message/sendMessage.
     */
    @Override
    protected BaseApiBean createApiBean() {
        return new BaseApiBean("api","message","sendMessage");
    }
}

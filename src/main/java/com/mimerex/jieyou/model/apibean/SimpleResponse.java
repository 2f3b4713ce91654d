/*
 * Receives responses that have no data payload and converts them into BaseResponse, so they can go
 * through the same handling as responses that carry data.
 */
package com.mimerex.jieyou.model.apibean;

import java.io.Serializable;

/**
 * 没有 data 的返回（BaseResponse&lt;Void&gt;）：只有 code 和 msg
 */
public class SimpleResponse implements Serializable {

    private static final long serialVersionUID = -1477609349345966116L;

    public int code;
    public String msg;

    /**
     * 转成统一的 BaseResponse，data 为 null
     */
    public BaseResponse toLzyResponse() {
        BaseResponse lzyResponse = new BaseResponse();
        lzyResponse.code = code;
        lzyResponse.msg = msg;
        return lzyResponse;
    }
}

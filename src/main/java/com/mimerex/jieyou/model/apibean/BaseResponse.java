/*
 * Generic serializable envelope holding an integer status code, a message and a typed payload,
 * with toString printing each on its own indented line.
 */
package com.mimerex.jieyou.model.apibean;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable
{
    private static final long serialVersionUID = 5213230387175987834L;
    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "\n\tcode=" + code +
                "\n\tmsg='" + msg + '\'' +
                "\n\tdata=" + data +
                "\n}";
    }
}

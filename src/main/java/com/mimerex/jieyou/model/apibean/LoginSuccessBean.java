/*
 * Carries what a successful login or code request returns: the user id, the API token and a
 * separate token for the instant-messaging service, as three plain strings with no validation.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

/**
 * 登录成功（密码登录、验证码登录）及发送验证码的返回数据
 */
public class LoginSuccessBean extends BaseBean {

    private String userId;
    private String token;
    private String imToken;//融云 IM 的 token

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }
}

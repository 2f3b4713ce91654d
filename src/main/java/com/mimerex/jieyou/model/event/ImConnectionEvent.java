/*
 * Carries one IM token string, set by the constructor and replaceable through the setter, with no
 * checking of its value.
 */
package com.mimerex.jieyou.model.event;

/**
 * IM 连接状态
 */
public class ImConnectionEvent {

    private String imToken;    //IM 的 token

    public ImConnectionEvent(String imToken) {
        this.imToken = imToken;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }
}

/*
 * Holds the three path parts of an API address as mutable strings, set through the constructor or
 * the setters.
 */
package com.mimerex.jieyou.model.apibean;

/**
 * 接口地址的组成部分：/{M}/{C}/{A}
 * M 模块，C 子模块（控制器），A 请求（动作），例如 ("api", "user", "getUserInfo")
 */
public class BaseApiBean {

    private String m;
    private String c;
    private String a;

    /**
     * Stores the parts as given, with no check for null or empty values.
     */
    public BaseApiBean(String m, String c, String a) {
        this.m = m;
        this.c = c;
        this.a = a;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }
}

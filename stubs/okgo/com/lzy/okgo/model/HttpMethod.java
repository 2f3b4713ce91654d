package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's HttpMethod: the request methods this app sends.
 */
public enum HttpMethod {
    /**
     * OkGo's enum also has PUT, DELETE, HEAD, PATCH, OPTIONS and TRACE.
     */
    GET, POST
}

/*
 * Adds a sign parameter to a request's parameters. It takes every URL parameter except an existing
 * sign, sorts the keys, joins each pair as key=value with '&', and stores the lowercase hex MD5 of
 * that string in the same params object, which it returns.
 */
package com.mimerex.jieyou.api.utils;

import com.lzy.okgo.model.HttpParams;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 请求参数签名：公共参数与请求参数合并后，按 key 排序拼成 key=value&amp;key=value，
 * 取其 MD5（32位小写）作为 sign 参数放入
 */
public class SignUtils {

    public static final String KEY_SIGN = "sign";

    public static HttpParams sign(HttpParams params) {
        List<String> keys = new ArrayList<>(params.urlParamsMap.keySet());
        // Drops any earlier sign, so signing the same params twice never hashes the old signature
        // into the new one.
        keys.remove(KEY_SIGN);
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            List<String> values = params.urlParamsMap.get(key);
            if (values == null) {
                continue;
            }
            for (String value : values) {
                // A key with several values gives one pair per value, e.g. a=1, b=[2,3] gives
                // "a=1&b=2&b=3".
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(key).append('=').append(value);
            }
        }
        params.put(KEY_SIGN, md5(builder.toString()));
        return params;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes exactly two hex digits, so the 16-byte digest always yields 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

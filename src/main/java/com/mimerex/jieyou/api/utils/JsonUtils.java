package com.mimerex.jieyou.api.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Json 工具：解析帖子的媒体 Json、广告 Json，序列化上传的媒体列表
 */
public final class JsonUtils {

    /**
     * A plain Gson with default settings, separate from Convert's. It is shared by all callers,
     * which Gson allows.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /**
     * Json 转成 cls 的对象；json 为 null 时返回 null
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        // A null json gives null. Malformed input throws JsonSyntaxException instead of returning
        // null.
        return GSON.fromJson(json, cls);
    }

    /**
     * Json 转成 type 的对象，type 可以是 TypeToken 得到的泛型类型，如 List&lt;UploadElementBean&gt;
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * 对象转成 Json 字符串
     */
    public static String toJson(Object object) {
        // Null fields are left out of the output by default Gson settings.
        return GSON.toJson(object);
    }
}

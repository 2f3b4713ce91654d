package com.mimerex.jieyou.api.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * Gson 解析工具，供 JsonConvert 把响应体转换成实体
 */
public final class Convert {

    /**
     * One shared instance for every response conversion. Gson is thread-safe, so parallel requests
     * can reuse it.
     */
    private static final Gson GSON = new GsonBuilder().create();

    private Convert() {
    }

    /**
     * 从 JsonReader 读取并转换成 typeOfT 所表示的类型（可以是 Class，也可以是带泛型的 Type）
     */
    public static <T> T fromJson(JsonReader reader, Type typeOfT) {
        // The reader is neither advanced past the value nor closed here; the caller owns it.
        return GSON.fromJson(reader, typeOfT);
    }
}

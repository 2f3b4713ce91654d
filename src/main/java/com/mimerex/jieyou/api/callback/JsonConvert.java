/*
 * Turns an OkHttp response into the caller's type T for OkGo, reading the body as JSON through
 * Convert.fromJson or as a raw String, JSONObject or JSONArray. convertResponse picks the target
 * type from the constructor argument or, failing that, from the generic superclass, then routes to
 * one of three parse methods. Replies shaped as BaseResponse<X> get special handling: a Void
 * argument is read as a SimpleResponse, and a code of -100 posts an OtherDeviceLoginEvent on the
 * default EventBus. Each parse path closes the response once it has read the body.
 */
package com.mimerex.jieyou.api.callback;

import com.google.gson.stream.JsonReader;
import com.mimerex.jieyou.api.utils.Convert;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.SimpleResponse;
import com.mimerex.jieyou.model.event.OtherDeviceLoginEvent;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * okgo的convert，统一处理response
 */
@SuppressWarnings({"unchecked", "WeakerAccess"})
public class JsonConvert<T> implements Converter<T> {

    // Target type. Once it is resolved from the generic superclass it is stored here, so later
    // calls on the same converter skip the reflection.
    private Type type;
    // Set only by the Class constructor. While type is null, a non-null clazz sends
    // convertResponse straight to parseClass.
    private Class<T> clazz;

    // With no argument, T must be fixed by a subclass, e.g. new JsonConvert<BaseResponse<Foo>>()
    // {}, or the cast in convertResponse fails.
    public JsonConvert() {

    }

    /**
     * 自定义type
     *
     * @param type 自定义type
     */
    public JsonConvert(Type type) {
        this.type = type;
    }

    /**
     * 传入class超类
     *
     * @param clazz 超类
     */
    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }


    /**
     * @param response api请求结果
     * @return 请求返回的数据类型
     * @throws Throwable 可有异常
     */
    @Override
    public T convertResponse(Response response) throws Throwable {
        // 有传入type则使用特定类型转换方法,否则则根据当前对象的泛型做转换
        if (type == null) {
            if (clazz == null) {
                // For an anonymous subclass, the superclass is JsonConvert<X>, a
                // ParameterizedType, and argument 0 is X. A plain JsonConvert instance has Object
                // as its superclass, which is a Class, so this cast throws ClassCastException.
                ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
                type = parameterizedType.getActualTypeArguments()[0];
            } else {
                return parseClass(response, clazz);
            }
        }
        // Example: BaseResponse<String> goes to parseParameterizedType, User.class goes to
        // parseClass, and any other Type, such as a generic array, goes to parseType.
        if (type instanceof ParameterizedType) {
            return parseParameterizedType(response, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return parseClass(response, (Class<?>) type);
        } else {
            return parseType(response, type);
        }
    }

    /**
     * 把传入的类型直接转换
     *
     * @param response response
     * @param rawType  传入的类型
     * @return rawType 泛型
     * @throws Exception 可有异常
     */
    private T parseClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null) return null;
        T retObject;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        // String, JSONObject and JSONArray are built from the whole body text via body.string().
        // Every other class is read through the JsonReader by Convert.
        if (rawType == String.class) {
            retObject = (T) body.string();
        } else if (rawType == JSONObject.class) {
            retObject = (T) new JSONObject(body.string());
        } else if (rawType == JSONArray.class) {
            retObject = (T) new JSONArray(body.string());
        } else {
            retObject = Convert.fromJson(jsonReader, rawType);
        }

        response.close();
        return retObject;
    }

    /**
     * 转换成 rawType 类型
     *
     * @param response response
     * @param type     类型
     * @return type 泛型
     * @throws Exception 可有异常
     */
    private T parseType(Response response, Type type) throws Exception {
        if (type == null) return null;
        T retObject = null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        retObject = Convert.<T>fromJson(jsonReader, type);
        response.close();
        return retObject;
    }

    /**
     * 【主要解析方法】转换成声明了泛型的类，例：a<b></>
     *
     * @param response          response
     * @param parameterizedType 声明了泛型的类
     * @return parameterizedType 泛型
     * @throws Exception 可有异常
     */
    private T parseParameterizedType(Response response, ParameterizedType parameterizedType) throws Exception {
        if (parameterizedType == null) return null;
        T retObject;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());

        Type rawType = parameterizedType.getRawType();                          //如果泛型套泛型，则第一层泛型为这个
        Type typeArgument = parameterizedType.getActualTypeArguments()[0];      //如果泛型套泛型，则第二层泛型为这个

        //如果不是用的统一外部造型类，则不采用标准解析方式
        if (rawType != BaseResponse.class) {
            // Any other generic type, e.g. List<Foo>, is parsed whole, with no reply-code check.
            retObject = Convert.<T>fromJson(jsonReader, parameterizedType);
            response.close();
            return retObject;
        }


        // BaseResponse<Void> is read as a SimpleResponse and returned as the result of its
        // toLzyResponse().
        if (typeArgument == Void.class) {
            SimpleResponse simpleResponse = Convert.fromJson(jsonReader, SimpleResponse.class);
            response.close();
            return (T) simpleResponse.toLzyResponse();
        } else {

            // The full parameterized type is passed so that Gson types the nested value by the
            // argument, e.g. a BlogsDetailBean for BaseResponse<BlogsDetailBean>.
            BaseResponse baseResponse = Convert.<BaseResponse>fromJson(jsonReader, parameterizedType);

            response.close();
            // The event is posted after the response is closed, and the parsed response is still
            // returned, so the caller also sees code -100.
            if (baseResponse.code == -100) {//未登录/他处登录
                EventBus.getDefault().post(new OtherDeviceLoginEvent(baseResponse.msg));
            }

            return (T) baseResponse;
        }
    }
}

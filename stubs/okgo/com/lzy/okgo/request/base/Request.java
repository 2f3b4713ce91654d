package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.Map;

/**
 * Stand-in for OkGo's request builder: collects url, headers, params and converter, then
 * adapt() hands a Call to a CallAdapter. The request is sent through OkGo's OkHttpClient only when
 * the Call executes. headers(null) and params(null) are ignored.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request<T, R>> {

    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final HttpParams params = new HttpParams();
    protected Converter<T> converter;
    protected Object tag;

    /**
     * Headers and params start empty; OkGo's Request constructor also copies in the client's
     * common headers and params.
     */
    protected Request(String url) {
        this.url = url;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public HttpParams getParams() {
        return params;
    }

    /** Builds the OkHttp request: method, url and body are up to the subclass. */
    protected abstract okhttp3.Request.Builder generateRequest();

    public okhttp3.Request buildRequest() {
        okhttp3.Request.Builder builder = generateRequest();
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        if (tag != null) builder.tag(tag);
        return builder.build();
    }

    /** Sends the request on the calling thread and returns the raw OkHttp response. */
    public okhttp3.Response execute() throws java.io.IOException {
        return OkGo.getInstance().getOkHttpClient().newCall(buildRequest()).execute();
    }

    public Call<T> adapt() {
        return new RequestCall<>(this);
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(new RequestCall<>(this));
    }

    private static final class RequestCall<T> implements Call<T> {
        private final Request<T, ?> request;
        private volatile boolean canceled;
        private volatile okhttp3.Call rawCall;
        private boolean executed;

        RequestCall(Request<T, ?> request) {
            this.request = request;
        }

        @Override
        public Response<T> execute() {
            synchronized (this) {
                if (executed) throw new IllegalStateException("Already executed.");
                executed = true;
            }
            okhttp3.Call call = null;
            okhttp3.Response raw = null;
            try {
                if (request.converter == null) throw new IllegalStateException("converter == null");
                call = OkGo.getInstance().getOkHttpClient().newCall(request.buildRequest());
                rawCall = call;
                if (canceled) call.cancel();
                raw = call.execute();
                // Any non-2xx code becomes an error here before conversion; OkGo's cache policies
                // treat only 404 and 5xx as errors and pass other codes to the converter.
                if (!raw.isSuccessful()) {
                    raw.close();
                    return Response.error(new HttpException(raw.code(), raw.message()), call, raw);
                }
                T body = request.converter.convertResponse(raw);
                return Response.success(body, call, raw);
            } catch (Throwable t) {
                if (raw != null) raw.close();
                return Response.error(t, call, raw);
            }
        }

        @Override
        public void cancel() {
            canceled = true;
            okhttp3.Call call = rawCall;
            if (call != null) call.cancel();
        }

        @Override
        public boolean isCanceled() {
            okhttp3.Call call = rawCall;
            return canceled || (call != null && call.isCanceled());
        }

        @Override
        public Call<T> clone() {
            return new RequestCall<>(request);
        }
    }
}

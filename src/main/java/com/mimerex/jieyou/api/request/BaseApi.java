/*
 * Base for every request type in this package. A subclass supplies the three path segments and the
 * Gson response type. start then builds a device and session parameter set, merges in the caller's
 * parameters and signs the combined set. It then POSTs the request through ServerApi on an IO
 * thread and delivers the decoded BaseResponse to the observer on the Android main thread.
 */
package com.mimerex.jieyou.api.request;

import com.mimerex.jieyou.api.utils.SignUtils;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseApiBean;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.utils.PhoneInfo;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

/**
 * 返回数据Api父类
 *
 * @param <T> 实际数据bean
 */
public abstract class BaseApi<T> {

    protected final String TAG = getClass().getSimpleName();


    /**
     * Holds the request-specific values. This stays null until addParams is called, and start then
     * sends only the common set.
     */
    private HttpParams mHttpParams;

    private String URL = AppConfig.WEB_SERVICE_URL;

    BaseApi() {
    }

    /**
     * @param mHttpParams    实际post提交的数据
     */
    public BaseApi<T> addParams(HttpParams mHttpParams) {
        // This replaces any earlier set rather than merging with it. It returns this so the call
        // can be chained, as in create().addParams(p).start(o).
        this.mHttpParams = mHttpParams;
        return this;
    }
    /*/{M}/{C}/{A}
    {M}:模块
    {C}:子模块
    {A}:请求类*/
    private HttpParams getCommonParams() {
        // The values here are read fresh on each call, so the current user id and token are used
        // for every request.
        HttpParams params = new HttpParams();
        params.put("APPVer", PhoneInfo.getAppVersion(App.getInstance()), new boolean[0]);//App Ver
        params.put("APPOS", "Android", new boolean[0]);//APP OS
        params.put("APPOSVer", PhoneInfo.OS_VERSION, new boolean[0]);//APP OS Ver
        params.put("APPCH", AppConfig.APPCH, new boolean[0]);//APP CH
        params.put("userId", AppConfig.currentUserId, new boolean[0]);
        params.put("token", UserInfoUtils.getToken(), new boolean[0]);
        params.put("deviceId", PhoneInfo.getDeviceId(App.getInstance()), new boolean[0]);
        return params;
    }

    abstract protected Type getType();

    abstract BaseApiBean createApiBean();

    /**
     * For example, BaseApiBean("api","user","sendSMS") yields the base URL followed by
     * /api/user/sendSMS.
     */
    private String getUrl(BaseApiBean baseApiBean) {
        return URL+"/"+baseApiBean.getM()+"/"+baseApiBean.getC()+"/"+baseApiBean.getA();
    }

    public void start(ApiObserver<T> observer) {
        //公共参数与请求参数合并后签名
        HttpParams params = getCommonParams();
        // The request values are added after the common ones, so the signature below covers both.
        if (null != mHttpParams)  params.put(mHttpParams);
        // Signing has to come after the merge, or the request parameters would be missing from the
        // signature.
        params = SignUtils.sign(params);
        ServerApi.<BaseResponse<T>>getData(getType(), getUrl(createApiBean()), params)
                .subscribeOn(Schedulers.io())
                //1 请求开始，回调onAccept
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        observer.onAccept(disposable);
                    }
                })
                //2 请求结果处理
                .map(new Function<BaseResponse<T>, BaseResponse<T>>() {
                    @Override
                    public BaseResponse<T> apply(BaseResponse<T> response) throws Exception {
                        return response;
                    }
                })
                //3 结果切回主线程
                .observeOn(AndroidSchedulers.mainThread())
                //4 订阅观察者
                .subscribe(observer);
    }

    public interface ApiObserver<T> extends Observer<BaseResponse<T>> {
        int SUCCESS = 1;

        void onAccept(Disposable disposable);
    }
}

/*
 * Application subclass that sets the static instance and restores the login state and current user
 * id. It then initializes OkGo, RongIM and Umeng, in that order, after the parent has built the
 * OSS client. Static getters expose the instance and the login flag. initRongIM reads the login
 * flag to decide whether to connect, so initUser must run before it.
 */
package com.mimerex.jieyou.application;

import android.text.TextUtils;

import com.mimerex.jieyou.BuildConfig;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.rongclound.CustomExtensionModule;
import com.mimerex.jieyou.ui.main.rongclound.MyPrivateConversationProvider;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.socialize.PlatformConfig;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;
import java.util.UUID;

/**
 * Application：全局 Context、登录状态，以及启动时各 SDK 的初始化
 */
public class App extends ConfigApplication {

    private static final String TAG = "App";

    private static final String RONG_APP_KEY = "YOUR_RONG_APP_KEY";
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    /**
     * Null until onCreate runs; it is assigned before anything else there.
     */
    private static App instance;

    /**
     * 是否已登录
     */
    private static boolean isLogin;

    public static App getInstance() {
        return instance;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    /**
     * Changes only the in-memory flag; nothing here persists it.
     */
    public static void setLogin(boolean login) {
        isLogin = login;
    }

    @Override
    public void onCreate() {
        // UserInfoUtils 等在类加载时就用 getInstance()，所以最先赋值
        instance = this;
        // The parent's onCreate creates the OSS client, so the client exists before the SDKs below
        // start.
        super.onCreate();
        AppLog.LOGGING = BuildConfig.DEBUG;
        // Must stay before initRongIM, which depends on the login flag set here.
        initUser();
        OkGo.getInstance().init(this);
        initRongIM();
        initUmeng();
    }

    /**
     * 恢复登录状态与当前用户 id：有 token 且未退出登录即为已登录；
     * 没有存过用户 id（首次启动）时生成一个随机的 id 作为游客 id 并保存
     */
    private void initUser() {
        String userId = UserInfoUtils.getUserId();
        // Login needs a stored user id, a non-empty token and no logout flag. It is computed
        // before a guest id is generated, so a freshly generated id never counts as logged in.
        boolean login = !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(UserInfoUtils.getToken())
                && !UserInfoUtils.getLogoutFlag();
        if (TextUtils.isEmpty(userId)) {
            // A UUID's 36 characters minus its four dashes leave a 32-character hex id, which is
            // saved so later launches reuse it.
            userId = UUID.randomUUID().toString().replace("-", "");
            UserInfoUtils.setUserId(userId);
        }
        AppConfig.currentUserId = userId;
        setLogin(login);
    }

    /**
     * 融云：初始化，注册单聊会话模板，用自定义的输入扩展替换默认的，已登录时连接
     */
    private void initRongIM() {
        RongIM.init(this, RONG_APP_KEY);
        RongIM.registerConversationTemplate(new MyPrivateConversationProvider());

        // Looks for the first DefaultExtensionModule. A null list or no match skips the unregister
        // step, and the custom module is still registered.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
        }
        if (defaultModule != null) {
            RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
        }
        RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());

        String imToken = UserInfoUtils.getImToken();
        // Connects only when logged in with a stored IM token; the callbacks just log the outcome,
        // and a failed connect is not retried here.
        if (isLogin && !TextUtils.isEmpty(imToken)) {
            RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                }

                @Override
                public void onSuccess(String userId) {
                    AppLog.i(TAG, "RongIM connect success: " + userId);
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                    AppLog.e(TAG, "RongIM connect error: " + errorCode);
                }
            });
        }
    }

    /**
     * 友盟：预初始化；已同意过用户协议时再做正式初始化（与首页同意协议时相同）
     */
    private void initUmeng() {
        UMConfigure.preInit(this, UMENG_APP_KEY, AnalyticsConfig.getChannel(this));
        // When this returns true, only preInit has run and the WeChat platform settings stay
        // unset.
        if (!SpUtil.getInstance(this).getIsShowAgreement()) {
            UMUtils.setChannel(this, MainActivity.getChannel(this));
            UMConfigure.init(this, UMENG_APP_KEY,
                    AnalyticsConfig.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "");
            //微信
            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
            PlatformConfig.setWXFileProvider("com.mimerex.jieyou.fileprovider");
        }
    }
}

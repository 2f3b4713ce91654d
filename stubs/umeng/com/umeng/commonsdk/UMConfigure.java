package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.utils.UMUtils;

/**
 * Stand-in for Umeng's UMConfigure: records the app key and channel given at pre-init and init;
 * no statistics are collected or sent.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static volatile String appKey;
    private static volatile boolean initialized;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appkey, String channel) {
        appKey = appkey;
        if (UMUtils.getChannel(context) == null) UMUtils.setChannel(context, channel);
    }

    /**
     * deviceType and pushSecret are ignored here, unlike the real init.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        appKey = appkey;
        if (channel != null && !channel.isEmpty()) UMUtils.setChannel(context, channel);
        initialized = true;
    }

    /** True once init has run. */
    public static boolean getInitStatus() {
        return initialized;
    }

    public static String getAppKey() {
        return appKey;
    }
}

package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.utils.UMUtils;

/**
 * Stand-in for Umeng's AnalyticsConfig: reads back the channel set through UMUtils/UMConfigure.
 */
public class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static String getChannel(Context context) {
        return UMUtils.getChannel(context);
    }
}

package com.umeng.commonsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for Umeng's UMUtils: holds the channel name for this process. Until one is set it is
 * read from the manifest meta-data "UMENG_CHANNEL" (null if absent).
 */
public class UMUtils {

    private static volatile String channel;

    private UMUtils() {
    }

    public static void setChannel(Context context, String value) {
        channel = value;
    }

    public static String getChannel(Context context) {
        if (channel != null || context == null) return channel;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey("UMENG_CHANNEL")) return null;
            String value = metaData.getString("UMENG_CHANNEL");
            return value != null ? value : String.valueOf(metaData.getInt("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

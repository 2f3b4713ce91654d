/*
 * Supplies device and app values used as common request parameters (OS release, app version name,
 * ANDROID_ID) and hides the soft keyboard. Only the OS version is read once, when the class loads.
 * The other methods query the given Context or Activity on each call.
 */
package com.mimerex.jieyou.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 手机与应用信息（请求公共参数用），以及隐藏软键盘
 */
public class PhoneInfo {

    /**
     * 系统版本，例如 "13"
     */
    public static final String OS_VERSION = Build.VERSION.RELEASE;

    /**
     * 应用版本名（versionName），取不到时为 ""
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks only for basic package info; a manifest without versionName yields
            // null, which is mapped to "" like a failed lookup.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 设备标识（Settings.Secure.ANDROID_ID）
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token; when nothing has focus, the decor view
        // supplies the same window's token.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

package com.mimerex.jieyou.utils;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class FastClickUtils {
    /**
     * Clicks closer together than this are treated as one.
     */
    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Time of the last accepted click on the uptime clock; -1 before the first click.
     */
    private static long lastClickTime = -1;

    /**
     * Returns true when this click follows the last accepted click (on any view) within
     * MIN_CLICK_INTERVAL ms; such a click is not recorded, so a burst of taps is accepted once.
     */
    public static synchronized boolean isDoubleClick() {
        // elapsedRealtime is monotonic, so changing the wall clock cannot block or release clicks.
        long now = SystemClock.elapsedRealtime();
        // The state is static and shared: a tap on one view can block a tap on another within 500
        // ms.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

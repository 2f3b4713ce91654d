package com.mimerex.jieyou.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 全局唯一的 Toast：新的提示替换正在显示的文字，不会排队弹出多个
 */
public class ToastAlone {
    private static Toast toast;
    /**
     * Application context the toast was made with; a new one is made if this changes.
     */
    private static Context toastContext;
    private static Handler mainHandler;

    /**
     * Shows msg in the shared toast. May be called from any thread; the toast is shown on the
     * main thread. Empty messages are not shown.
     */
    public static void showToast(Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The shared toast is made with the application context, so it never keeps a closed
        // activity alive.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(appContext, msg);
        } else {
            // The lock only makes sure one handler is created for all worker threads.
            synchronized (ToastAlone.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(appContext, msg);
                }
            });
        }
    }

    private static void show(Context context, String msg) {
        // toast and toastContext are touched only on the main thread, so they need no lock.
        if (toast == null || toastContext != context) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toastContext = context;
        } else {
            // Reusing the shown toast replaces its text at once instead of queueing another toast.
            toast.setText(msg);
        }
        toast.show();
    }
}

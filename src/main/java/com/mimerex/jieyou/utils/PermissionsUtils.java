package com.mimerex.jieyou.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。Activities that request through chekPermissions forward their
 * onRequestPermissionsResult here so the callback gets the user's answer.
 */
public class PermissionsUtils {
    /**
     * Request code used for every request made by this helper.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * A single shared instance holds the pending callback. A new request that needs a dialog
     * replaces the callback of one still waiting for an answer.
     */
    private static final PermissionsUtils INSTANCE = new PermissionsUtils();
    /**
     * Callback of the request waiting for the user's answer.
     */
    private IPermissionsResult permissionsResult;

    private PermissionsUtils() {
    }

    public static PermissionsUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Calls passPermissions at once (on the caller's thread) when every permission is already
     * granted; otherwise asks the user for the missing ones, and the answer arrives through
     * onRequestPermissionsResult (on the main thread). Only the latest request waits for an
     * answer.
     */
    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        // Before Android 6.0 permissions are granted at install time, so the request passes at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passPermissions();
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissions();
        } else {
            // The callback is stored only when a dialog will show. A request that is already fully
            // granted leaves any pending callback untouched.
            this.permissionsResult = permissionsResult;
            final Activity activity = context;
            final String[] request = missing.toArray(new String[0]);
            // The system dialog is asked for on the main thread, also when the check runs on a
            // worker thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
                    }
                });
            }
        }
    }

    /**
     * 权限申请结果：全部同意时 passPermissions，否则 forbitPermissions
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Answers to other request codes, or answers that arrive with no pending callback, are
        // ignored.
        if (requestCode != REQUEST_CODE || permissionsResult == null) {
            return;
        }
        IPermissionsResult result = permissionsResult;
        // The callback is cleared before it is called. Each answer is delivered once, and the
        // callback may start a new request.
        permissionsResult = null;
        // An empty result array, which is what an interrupted request gives, counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            result.passPermissions();
        } else {
            result.forbitPermissions();
        }
    }

    public interface IPermissionsResult {
        /**
         * 权限已全部获得
         */
        void passPermissions();

        /**
         * 有权限被拒绝
         */
        void forbitPermissions();
    }
}

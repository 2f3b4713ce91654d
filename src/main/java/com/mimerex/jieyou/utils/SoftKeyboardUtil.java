package com.mimerex.jieyou.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class SoftKeyboardUtil {

    /**
     * 软键盘是否弹出：窗口可见区域比根视图矮出四分之一以上时视为键盘在显示
     */
    public static boolean KeyBoard(Activity activity) {
        // This uses the same quarter-of-window threshold as observeSoftKeyboard.
        return getSoftKeyboardHeight(activity) > 0;
    }

    /**
     * 隐藏软键盘（以当前获得焦点的 View 为准，没有时用窗口的根视图）
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 通过 InputMethodManager 隐藏软键盘：仅在输入法当前为本窗口服务时隐藏
     */
    public static void hideKeyboardByManager(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() is false when the input method is not serving any view of this app, and then
        // nothing is hidden.
        if (imm != null && imm.isActive()) {
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 弹出软键盘：输入框获得焦点，并在它进入窗口后请求显示键盘
     */
    public static void openKeybord(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The field may not be attached yet (a dialog still being built), so the request waits
        // for the next frame of its view.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    editText.requestFocus();
                    // SHOW_IMPLICIT is a request the system may decline, so the keyboard is not
                    // guaranteed to appear.
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * 监听软键盘的弹出和收起。The listener is called on each layout pass in which the keyboard
     * height or visibility changed, with the keyboard height in px.
     */
    public static void observeSoftKeyboard(final Activity activity, final OnSoftKeyboardChangeListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        // The listener stays registered for the life of the window's view tree. Calling this twice
        // registers two listeners, and both report.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // -1 differs from every real height, so the first layout pass always reports the
            // starting state.
            private int previousHeight = -1;

            @Override
            public void onGlobalLayout() {
                int height = getSoftKeyboardHeight(activity);
                if (height != previousHeight) {
                    previousHeight = height;
                    listener.onSoftKeyBoardChange(height, height > 0);
                }
            }
        });
    }

    /**
     * Height of the part of the window covered by the keyboard, or 0 when the covered part is no
     * more than a quarter of the window (navigation bar, no keyboard).
     */
    private static int getSoftKeyboardHeight(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        View decorView = activity.getWindow().getDecorView();
        int rootHeight = decorView.getRootView().getHeight();
        // A window that is not yet laid out has height 0 and reports no keyboard.
        if (rootHeight <= 0) {
            return 0;
        }
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        // With a root of 2400 px and a visible bottom of 1500 px, 900 px are covered. That is more
        // than 600, so it is reported; a 130 px navigation bar gives 0.
        int covered = rootHeight - visible.bottom;
        return covered > rootHeight / 4 ? covered : 0;
    }

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);
    }
}

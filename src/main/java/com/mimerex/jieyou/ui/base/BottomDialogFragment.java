package com.mimerex.jieyou.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.mimerex.jieyou.R;

/**
 * Base for the dialogs that slide up from the bottom of the screen. It inflates getLayoutId() into
 * mRootView and then calls the template hooks in the order findView, initView, initListener,
 * initData, loadData.
 */
public abstract class BottomDialogFragment extends DialogFragment {
    /**
     * 日志标记
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * 根视图
     */
    protected View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The style must be set before the dialog is created, which happens after onAttach.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the dialog attaches the returned view
        // itself. The hooks run before the view is returned, so they can use mRootView, but the
        // dialog window is not set up yet.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        findView();
        initView();
        initListener();
        initData();
        loadData();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists once the dialog has started: it is put at the bottom, full width.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The window's own attributes are edited and then written back. The new gravity and size
        // only take effect through setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;  //  底部出现
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // A transparent window background lets the layout's own background and corners show
        // instead of the theme's frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 获取View
     */
    protected abstract void findView();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 设置监听器
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 加载数据
     */
    protected abstract void loadData();
}

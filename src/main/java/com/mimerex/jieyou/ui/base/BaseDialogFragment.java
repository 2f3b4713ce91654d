/*
 * Base for dialog fragments that show in a transparent, full-width window placed at the center or
 * bottom of the screen. It also provides the same CLEAR_TOP navigation helpers as the base
 * activity, building intents from the host activity kept in mContext since onAttach. Subscriptions
 * passed to addDisposable are cleared when the view is destroyed. setBottomOut must be called
 * before the dialog is shown, because placement is applied once in onActivityCreated.
 */
package com.mimerex.jieyou.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.main.rongclound.ConversationActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * 日志标记
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * 根视图
     */
    protected View mRootView;
    /**
     * Set in onAttach. A host that is neither a ConversationActivity nor an AppCompatActivity
     * makes the cast there throw.
     */
    protected Activity mContext;
    private CompositeDisposable compositeDisposable;
    /**
     * 是否底部弹出
     */
    private boolean isBottomOut;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // setStyle only takes effect if called before the dialog is created, which attach time
        // satisfies.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_menu);

        if (getActivity() instanceof ConversationActivity) {
            mContext = getActivity();
        } else {
            mContext = (AppCompatActivity) getActivity();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 从底部弹出
        if (isBottomOut) {
            bottomOut();
        } else {
            centerOut();
        }
    }

    private void centerOut() {

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;  //  居中

        // Both placements use full width and a transparent window background; they differ only in
        // gravity.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setBottomOut(boolean bottomOut) {
        isBottomOut = bottomOut;
    }

    /**
     * Public so it can be applied directly, but getDialog must already return a dialog.
     */
    public void bottomOut() {

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;  //  底部出现

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected <A extends Activity> void gotoActivity(Class<A> activity) {
        Intent intent = new Intent(mContext, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected <A extends Activity> void gotoActivityForResult(Class<A> activity, int requestCode) {
        Intent intent = new Intent(mContext, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the fragment's own startActivityForResult routes the result to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    protected <A extends Activity> void gotoActivityForResult(Class<A> activity, int requestCode, Bundle bundle) {
        Intent intent = new Intent(mContext, activity);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到某个Activity，带参数
     */
    protected <A extends Activity> void gotoActivity(Class<A> activity, Bundle bundle) {
        Intent intent = new Intent(mContext, activity);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    public void dispose() {
        if (compositeDisposable != null) {
            // Unlike the base activity's dispose, clear leaves the composite usable, so
            // subscriptions added after the view is recreated are tracked as usual.
            compositeDisposable.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dispose();
    }
}

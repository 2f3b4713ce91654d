/*
 * Base screen that other activities extend. It registers each instance with the default EventBus
 * from onCreate until onDestroy. It collects RxJava subscriptions in one composite that is
 * disposed on destroy. It offers helpers for toasts, a single reused loading dialog, a tagged
 * CustomDialog and CLEAR_TOP navigation. It also handles the other-device-login event for every
 * subclass: the main or splash screen logs the user out through ApiLogout and clears local account
 * data, and any other screen finishes.
 */
package com.mimerex.jieyou.ui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiLogout;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.event.LogoutEvent;
import com.mimerex.jieyou.model.event.OtherDeviceLoginEvent;
import com.mimerex.jieyou.model.event.UpdateUserAccountInfoEvent;
import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.SplashActivity;
import com.mimerex.jieyou.ui.mine.LoginActivity;
import com.mimerex.jieyou.utils.SoftKeyboardUtil;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.utils.StatusBarUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UserInfoUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {
    /**
     * 日志标记
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Created by the first showProgressDialog call and reused for the rest of the activity's life;
     * it stays null until then, which the download helpers check.
     */
    protected LoadingDialog dialog;
    /**
     * Always this activity, set in onCreate, so the instanceof checks in onMessageEvent test the
     * concrete subclass.
     */
    protected BaseActivity mContext;

    /**
     * Created on the first addDisposable call, so dispose does nothing if no subscription was ever
     * added.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * 是否在前台显示
     */
    private boolean isShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus requires a registered class to have at least one @Subscribe method, which
        // onMessageEvent supplies. The unregister in onDestroy stops the bus from holding a
        // destroyed activity.
        EventBus.getDefault().register(this);
        mContext = this;
        StatusBarUtils.setStatusBar(this);
    }


    /**
     * Subscriptions added here are disposed in onDestroy, so a request still running when the
     * screen closes no longer calls back into it.
     */
    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Removes the fragments the system restored into the container when the screen was recreated,
     * so the screen's new fragments are not added on top of them.
     */
    protected void removeRestoredFragments(int containerId) {
        // Every fragment whose container id matches is removed in one transaction, whether it was
        // restored or added by the screen itself, so call this before adding the new ones.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == containerId) {
                transaction.remove(fragment);
            }
        }
        // commitNow applies the removal before returning, so fragments added right after do not
        // sit on top of the old ones. Allowing state loss avoids the exception a commit throws
        // once state has been saved.
        transaction.commitNowAllowingStateLoss();
    }

    public void dispose() {
        // This uses dispose rather than clear, so the composite stays disposed, and anything
        // passed to addDisposable afterwards is disposed at once.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so a tap on empty
        // space hides an open soft keyboard. The event still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (SoftKeyboardUtil.KeyBoard(this)) SoftKeyboardUtil.hideKeyboard(this);
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dispose();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isShow = false;
        SoftKeyboardUtil.hideKeyboard(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }

    /**
     * 显示自定义弹窗，仅在APP处于前台时显示
     */
    public CustomDialog showCustomDialog(String tips, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("tips", tips);
        // newInstance keeps tips in this dialog instance, which also saves it with its state.
        CustomDialog customDialog = CustomDialog.newInstance(bundle);
        // The tag picks the button layout in CustomDialog.initView, so pass one of its TIPS_
        // constants. When the app is not in the foreground, the dialog is returned without being
        // shown. A show that throws, for example after the activity's state was saved, is only
        // logged.
        if (!customDialog.isAdded()) {
            if (isAppOnForeground()) {
                try {
                    customDialog.show(getSupportFragmentManager(), tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return customDialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 显示自定义提示
     */
    public void showToast(String msg) {
        ToastAlone.showToast(getApplicationContext(), msg);
    }


    /**
     * 跳转到某个Activity
     */
    protected <A extends Activity> void gotoActivity(Class<A> activity) {
        Intent intent = new Intent(this, activity);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the screens above an existing instance of the target in
        // this task and brings that instance forward. setFlags replaces any other flags on the
        // intent. The other navigation overloads build the intent the same way.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected <A extends Activity> void gotoActivityForResult(Class<A> activity, int requestCode) {
        Intent intent = new Intent(this, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
    }

    protected <A extends Activity> void gotoActivityForResult(Class<A> activity, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到某个Activity，带参数
     */
    protected <A extends Activity> void gotoActivity(Class<A> activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 关闭Activity
     */
    protected void closeActivity() {
        // This sends the whole task to the background instead of finishing the activity. The
        // activity and its task stay in place and come back when the app is reopened.
        moveTaskToBack(true);
        overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
    }



    /**
     * 显示进度对话框，如果对话框已经显示，刷新当前对话框
     */
    public void showProgressDialog(boolean isCancel) {
        // Dismissing first means a showing dialog is closed and shown again with the new cancel
        // setting. isCancel reaches the constructor only when the dialog is first created, while
        // setCancelable applies it on every call.
        dismissProgressDialog();
        if (dialog == null) {
            dialog = new LoadingDialog(this, isCancel);
        }
        dialog.setCancelable(isCancel);
        if (!dialog.isShowing()) {
            try {
                // Showing is skipped while the activity is finishing; any other show error is
                // logged and dropped.
                if (!isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress dialog that the user can cancel.
     */
    public synchronized void showProgressDialog() {
        showProgressDialog(true);
    }

    /**
     * 关闭进度对话框
     */
    public void dismissProgressDialog() {
        // Can be called repeatedly, as the logout callbacks do: it acts only when the dialog
        // exists and is showing, and an exception from dismiss is ignored.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }


    /**
     * 进度对话框是否展示
     */
    public boolean isShowProgressDialog() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * 更新进度对话框进度
     */
    public void setProgressDialogPercent(int progress) {
        //更新进度，刷新当前进度框
        if (dialog != null && dialog.isShowing()) {
            dialog.setProgress(progress);
        } else {
            // When no dialog is showing, this shows a cancelable one but does not pass the
            // progress on, so that call's value is dropped. A later call updates the dialog once
            // it is showing.
            showProgressDialog();
        }
    }


    /**
     * 下载完成，关闭进度对话框
     */
    public void setDownloadFinish() {
        // Does nothing if no dialog was ever created. Otherwise it marks the dialog finished and
        // then dismisses it.
        if (dialog != null) {
            dialog.setDownLoadFinish();
            dismissProgressDialog();
        }
    }

    /**
     * 更新进度对话框类型
     */
    public void setDownloadType(String type) {
        if (dialog != null) {
            dialog.setType(type);
        } else {
            // With no dialog yet, this only shows one, and the type from this call is not set.
            // With a dialog that exists but is hidden, the type is set without showing it.
            showProgressDialog();
        }
    }


    /**
     * APP是否处于前台唤醒状态
     */
    public boolean isAppOnForeground() {

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // The system may return no process list; that case counts as not in the foreground.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name equals the package name counts, and only at foreground
            // importance. Processes with any other name are ignored.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在其他设备登录：非主界面直接关闭，主界面或启动页执行登出
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OtherDeviceLoginEvent event) {
        // mContext is this activity, so the check is on the subclass. Each registered screen
        // receives the event: main and splash screens log out when a user is logged in, and every
        // other open screen finishes itself.
        if (mContext instanceof MainActivity || mContext instanceof SplashActivity) {
            if (App.isLogin()) {
                // The logout request runs only while logged in; otherwise the main or splash
                // screen does nothing.
                ApiLogout.create().start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onAccept(Disposable d) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription lets onDestroy dispose the request if the screen
                        // closes first.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        // The server message is shown and the dialog closed for any response code.
                        // The local logout steps run only when the code is 1.
                        showToast(response.msg);
                        dismissProgressDialog();
                        if (response.code == 1) {
                            App.setLogin(false);
                            UserInfoUtils.setLogoutFlag(true);
                            UserInfoUtils.removeUserInfo();
                            // A random UUID becomes the current user id. It is stored through
                            // UserInfoUtils only after SpUtil.cleanAll has run.
                            AppConfig.currentUserId = UUID.randomUUID().toString();
                            SpUtil.getInstance(mContext).cleanAll();
                            UserInfoUtils.setUserId(AppConfig.currentUserId);
                            RongIM.getInstance().disconnect();
                            // These two events notify other subscribers of the account change and
                            // the logout.
                            EventBus.getDefault().post(new UpdateUserAccountInfoEvent(false));
                            EventBus.getDefault().post(new LogoutEvent());
                            // Only the main screen moves on to login; the splash screen does not
                            // navigate here.
                            if (mContext instanceof MainActivity) {
                                // 登录
                                gotoActivity(LoginActivity.class);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastAlone.showToast(mContext, getString(R.string.request_internet_exception));
                        // Dismissing in onNext, onError and onComplete has no extra effect,
                        // because dismissProgressDialog checks isShowing first.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                    }
                });
            }
        } else {
           finish();
        }
    }
}

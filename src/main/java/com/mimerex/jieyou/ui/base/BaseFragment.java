package com.mimerex.jieyou.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mimerex.jieyou.utils.handler.BackHandleInterface;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base for the app's fragments: the host activity as mContext, Rx disposables released with the
 * fragment, activity navigation helpers and a back-press hook for hosts that implement
 * BackHandleInterface.
 */
public class BaseFragment extends Fragment {
    /**
     * 日志标记
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * The host activity, set in onAttach and kept until onDetach.
     */
    protected FragmentActivity mContext;

    /**
     * This is created on the first addDisposable and stays null until then. dispose() allows for
     * that.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is taken from getActivity() rather than the context argument so that it has the
        // FragmentActivity type. It is null before onAttach.
        mContext = getActivity();
    }

    /**
     * Like BaseActivity, a fragment listens on the default EventBus from onCreate to onDestroy;
     * fragments without @Subscribe methods are not registered (EventBus refuses them).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException noSubscriberMethods) {
            // nothing to deliver to this fragment
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fragment that is visible when it starts (every plain fragment, and the current page
        // of a pager) becomes the one the host asks first on back press.
        if (getUserVisibleHint()) {
            registerBackHandler();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager pages report here when they become the current page. Before onAttach there is no
        // host yet; onStart registers the page then.
        if (isVisibleToUser && isAdded()) {
            registerBackHandler();
        }
    }

    /**
     * This hands the fragment to the host as the one asked first on back press. A host that does
     * not implement BackHandleInterface is skipped.
     */
    private void registerBackHandler() {
        Activity activity = getActivity();
        if (activity instanceof BackHandleInterface) {
            ((BackHandleInterface) activity).onSelectedFragment(this);
        }
    }

    /**
     * Called by a host implementing BackHandleInterface when back is pressed.
     *
     * @return true if the fragment consumed the press, false to let the activity handle it
     */
    public boolean onBackPressed() {
        // By default the press is not consumed, so the host's own back handling runs.
        return false;
    }

    /**
     * The composite is created on first use. Once dispose() has run, RxJava's CompositeDisposable
     * disposes any disposable added later at once instead of tracking it.
     */
    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * This does nothing if nothing was ever added. It is public, so calling it early also cancels
     * any work added afterwards.
     */
    public void dispose() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * 跳转到某个Activity
     */
    protected <A extends Activity> void gotoActivity(Class<A> activity) {
        // This needs an attached fragment, because both mContext and startActivity depend on the
        // host activity.
        Intent intent = new Intent(mContext, activity);
        // CLEAR_TOP closes any activities above an existing instance of the target in this task,
        // so pressing back from the target skips them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 跳转到某个Activity，带参数
     */
    protected <A extends Activity> void gotoActivity(Class<A> activity, Bundle bundle) {
        Intent intent = new Intent(mContext, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fragments without @Subscribe methods were never registered in onCreate, so check before
        // unregistering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels all Rx work registered through addDisposable, so its callbacks cannot touch this
        // destroyed fragment.
        dispose();
    }
}

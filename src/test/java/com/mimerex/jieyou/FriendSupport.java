package com.mimerex.jieyou;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.HttpParams;
import com.mimerex.jieyou.api.request.ApiAddFriend;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Friend and group job helpers: follow as the app does, list rows, confirm dialogs. */
final class FriendSupport {

    private FriendSupport() {
    }

    /** The logged-in user follows {@code friendUserId} through ApiAddFriend, with the params UserInfoActivity sends. */
    static void followAsApp(String friendUserId) {
        // userId is read from AppConfig.currentUserId at call time, so the follower is whoever
        // logged in last.
        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId, new boolean[0]);
        params.put("friendUserId", friendUserId, new boolean[0]);
        // MIN_VALUE means no answer yet; a server code, or the -1 set on error, ends the wait
        // below.
        final int[] code = {Integer.MIN_VALUE};
        ApiAddFriend.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onAccept(Disposable disposable) {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                code[0] = response.code;
            }

            @Override
            public void onError(Throwable e) {
                code[0] = -1;
            }

            @Override
            public void onComplete() {
            }
        });
        JobSupport.idleUntil("the follow of " + friendUserId, () -> code[0] != Integer.MIN_VALUE);
        // 1 is the server's success code, so an error's -1 fails here.
        assertEquals(1, code[0]);
    }

    /**
     * Logs in every mobile (first = me), makes the others follow me and me follow those listed in
     * {@code iFollow} (indexes into mobiles); ends logged in as me. Returns the userIds.
     */
    static String[] users(String[] mobiles, int... iFollow) {
        String[] ids = new String[mobiles.length];
        ids[0] = JobSupport.loginBySms(mobiles[0]);
        for (int i = 1; i < mobiles.length; i++) {
            // Each other user has to be logged in while following, because followAsApp sends the
            // current user as the follower.
            ids[i] = JobSupport.loginBySms(mobiles[i]);
            followAsApp(ids[0]);
        }
        // Log back in as me, so the follows below come from me and the caller ends as me.
        JobSupport.loginBySms(mobiles[0]);
        for (int i : iFollow) {
            followAsApp(ids[i]);
        }
        return ids;
    }

    /** Lays out the list and returns the row view at {@code position}. */
    static View row(RecyclerView list, int position) {
        // An exact 20000 px tall layout binds every row that fits, so rows are found without
        // scrolling. A row past that height, or past the item count, has no holder and fails the
        // assert.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Taps the positive button of the CustomDialog shown with {@code tag}. */
    static void confirm(FragmentActivity activity, String tag) {
        // The dialog is added by a fragment transaction, which has to run before its tag can be
        // found.
        JobSupport.idle(100);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        JobSupport.click(dialog.getView().findViewById(R.id.tv_yes));
    }
}

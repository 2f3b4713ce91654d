/*
 * Shows the follow list and acts on single rows. loadData fetches the list once, and its contents
 * replace mData. A row tap opens the profile, and a follow-button tap branches on the row's follow
 * code at the moment of the tap. Follow-back and unfollow requests change the tapped row object in
 * place on success, then find it again by indexOf before notifying the adapter, so an index taken
 * at tap time is never reused.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.HttpParams;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddFriend;
import com.mimerex.jieyou.api.request.ApiRemoveFriend;
import com.mimerex.jieyou.api.request.ApiUserFriendList;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.UserFriendListBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.ui.main.mine.adapter.MyFriendAdapter;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友
 * Lists the users I follow and those who follow me (ApiUserFriendList). A row opens the user's
 * profile; the follow button follows back a follower ("1") or, after confirmation, unfollows
 * ("2" 已关注 / "3" 互相关注), like the contacts screen.
 */
public class MyFriendActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mViewTitleLine;
    private RecyclerView mRvMyFriend;
    private FrameLayout mFlEmptyRoot;

    private MyFriendAdapter myFriendAdapter;
    /**
     * Shared with the adapter, so it is changed in place.
     */
    private List<UserFriendListBean.RecordsDTO> mData;

    /**
     * initView must run before initListener, because both click listeners are set on the adapter
     * that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_friend);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mRvMyFriend = findViewById(R.id.rv_my_friend);
        mFlEmptyRoot = findViewById(R.id.fl_empty_root);
    }

    private void initView() {
        // Rows are stacked vertically and are not reversed.
        mRvMyFriend.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        myFriendAdapter = new MyFriendAdapter(mContext);
        mData = new ArrayList<>();
        myFriendAdapter.setData(mData);
        mRvMyFriend.setAdapter(myFriendAdapter);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myFriendAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // Positions outside mData are ignored, so a stale index cannot throw.
                if (position < 0 || position >= mData.size()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The profile screen receives only the user id.
                bundle.putString("userId", mData.get(position).getUserId());
                gotoActivity(UserInfoActivity.class, bundle);
            }
        });

        myFriendAdapter.setOnFollowClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                if (position < 0 || position >= mData.size()) {
                    return;
                }
                final UserFriendListBean.RecordsDTO recordsDTO = mData.get(position);
                // The code is captured at tap time and handed to removeFriend, which decides the
                // outcome by it. For example, a tap on a "3" row ends with that row set to "1".
                final String follow = recordsDTO.getFollow();
                // Any other value, including null, does nothing.
                if ("1".equals(follow)) {
                    addFriend(recordsDTO);
                } else if ("2".equals(follow) || "3".equals(follow)) {
                    // Only the positive button sends the unfollow request; the negative one just
                    // closes the dialog.
                    showCustomDialog(getString(R.string.remove_friend_tips), "tips_sure_and_cancel")
                            .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                @Override
                                public void onClick(CustomDialog customDialog) {
                                    customDialog.dismiss();
                                }
                            })
                            .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                @Override
                                public void onClick(CustomDialog customDialog) {
                                    customDialog.dismiss();
                                    removeFriend(recordsDTO, follow);
                                }
                            });
                }
            }
        });
    }

    private void initData() {

    }

    private void loadData() {
        userFriendList();
    }

    /**
     * 好友列表
     */
    private void userFriendList() {
        // The list is requested for the logged-in user.
        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId, new boolean[0]);
        ApiUserFriendList.create().addParams(params).start(new BaseApi.ApiObserver<UserFriendListBean>() {
            @Override
            public void onAccept(Disposable disposable) {
                showProgressDialog();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<UserFriendListBean> response) {
                dismissProgressDialog();
                if (response.code == 1) {
                    // Clearing before adding replaces the rows; a null data field or null records
                    // leave the list empty.
                    mData.clear();
                    if (response.data != null && response.data.getRecords() != null) {
                        mData.addAll(response.data.getRecords());
                    }
                    myFriendAdapter.notifyDataSetChanged();
                    showEmpty(mData.isEmpty());
                } else {
                    ToastAlone.showToast(mContext, response.msg);
                    // A failure code keeps the previous rows.
                    showEmpty(mData.isEmpty());
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastAlone.showToast(mContext, getString(R.string.request_internet_exception));
                // A network error keeps whatever rows were already loaded.
                showEmpty(mData.isEmpty());
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * The empty view and the list are never visible at the same time.
     */
    private void showEmpty(boolean empty) {
        mFlEmptyRoot.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRvMyFriend.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * 回关：a follower becomes a mutual friend.
     */
    private void addFriend(final UserFriendListBean.RecordsDTO recordsDTO) {
        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId, new boolean[0]);
        params.put("friendUserId", recordsDTO.getUserId(), new boolean[0]);
        // Follow requests show no progress dialog, so the list stays usable while they run.
        ApiAddFriend.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onAccept(Disposable disposable) {

            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1) {
                    // Following back a follower makes the relation mutual, so "1" becomes "3".
                    recordsDTO.setFollow("3");
                    notifyRowChanged(recordsDTO);
                    // Friends' names and avatars in conversations come from the Rong cache.
                    UserInfo userInfo = new UserInfo(recordsDTO.getUserId(), recordsDTO.getNickName(),
                            Uri.parse(PathMangerUtils.getUserHeadUrl(recordsDTO.getUserId(), recordsDTO.getUpdateTime())));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                } else {
                    // On failure the row keeps its old code and the button is unchanged.
                    ToastAlone.showToast(mContext, response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastAlone.showToast(mContext, getString(R.string.request_internet_exception));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 取消关注："3" (mutual) leaves a follower ("1"); "2" (only I followed) leaves no relation, so
     * the row is dropped.
     */
    private void removeFriend(final UserFriendListBean.RecordsDTO recordsDTO, final String follow) {
        HttpParams params = new HttpParams();
        // This request names the current user loginUserId, whereas the follow request uses userId.
        params.put("loginUserId", AppConfig.currentUserId, new boolean[0]);
        params.put("friendUserId", recordsDTO.getUserId(), new boolean[0]);
        ApiRemoveFriend.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onAccept(Disposable disposable) {

            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1) {
                    // The branch uses the code captured at tap time, not the row's current value.
                    if ("3".equals(follow)) {
                        recordsDTO.setFollow("1");
                        notifyRowChanged(recordsDTO);
                    } else {
                        // The row is looked up again rather than using the tapped position; -1
                        // means it is no longer in the list, and nothing is removed.
                        int index = mData.indexOf(recordsDTO);
                        if (index >= 0) {
                            mData.remove(index);
                            // Only that row is animated out and later rows shift up. For example,
                            // removing index 2 of 5 rows leaves 4.
                            myFriendAdapter.notifyItemRemoved(index);
                        }
                        // Dropping the last row switches to the empty view.
                        showEmpty(mData.isEmpty());
                    }
                } else {
                    ToastAlone.showToast(mContext, response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastAlone.showToast(mContext, getString(R.string.request_internet_exception));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Rows are looked up by object, as the list may have changed while a request was running.
     */
    private void notifyRowChanged(UserFriendListBean.RecordsDTO recordsDTO) {
        // An index of -1 means the row is gone, and no notification is sent.
        int index = mData.indexOf(recordsDTO);
        if (index >= 0) {
            myFriendAdapter.notifyItemChanged(index);
        }
    }
}

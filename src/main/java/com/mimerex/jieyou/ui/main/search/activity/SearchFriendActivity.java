/*
 * Looks up a user by the mobile number typed into the search box and shows one result row whose
 * button follows, unfollows or invites. An editor action stores the trimmed text and calls search,
 * which saves it as invitePhone and, on the response, fills the row and sets the button's text,
 * background and selected state. A button click reads that text and selected state back to choose
 * inviteUser, removeFriend or addFriend. On success, the two follow calls update the shared
 * findUserByMobileBean and the button. Tapping the avatar opens the profile of the user held in
 * findUserByMobileBean.
 */
package com.mimerex.jieyou.ui.main.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddFriend;
import com.mimerex.jieyou.api.request.ApiFindUserByMobile;
import com.mimerex.jieyou.api.request.ApiRemoveFriend;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.FindUserByMobileBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.weiget.CircleImageView;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.mimerex.jieyou.weiget.share.Share;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

public class SearchFriendActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvCancel;
    private EditText mEtSearch;
    private View mViewLine;
    private ConstraintLayout mClSearchResultRoot;
    private CircleImageView mIvUserHead;
    private TextView mTvUserName;
    private Button mBtnFollow;
    private FrameLayout mFlEmptyRoot;
    private TextView mTvEmpty;
    /**
     * Last trimmed text taken from the editor action; it is passed straight to search.
     */
    private String key;
    /**
     * User from the latest lookup, or null when the server returned code 1 without data or any
     * other code. addFriend and removeFriend dereference it, but they are reached only when the
     * button does not show the invite text, and every null assignment sets that text.
     */
    private FindUserByMobileBean findUserByMobileBean;
    /**
     * The number being searched, set before the request is sent, so the no-user branches can show
     * it in place of a nickname.
     */
    private String invitePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView must run before initListener, because the listeners are attached to the fields
        // it fills.
        setContentView(R.layout.activity_search_friend);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mTvCancel = findViewById(R.id.tv_cancel);
        mEtSearch = findViewById(R.id.et_search);
        mViewLine = findViewById(R.id.view_line);
        mClSearchResultRoot = findViewById(R.id.cl_search_result_root);
        mIvUserHead = findViewById(R.id.iv_user_head);
        mTvUserName = findViewById(R.id.tv_user_name);
        mBtnFollow = findViewById(R.id.btn_follow);
        mFlEmptyRoot = findViewById(R.id.fl_empty_root);
        mTvEmpty = findViewById(R.id.tv_empty);
    }

    private void initView() {

    }

    private void loadData() {

    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any editor action, not only a search key, starts a lookup. Returning false leaves the
        // platform's default handling of the action in place.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                key = v.getText().toString().trim();
                search(key);
                return false;
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnFollow.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The mode is read back from the button itself. Invite text means no user was
                // found. A selected button means the follow value was "2" or "3", or a follow just
                // succeeded, so the click unfollows. Otherwise the click follows. The text check
                // comes first, so the selected state never matters in invite mode.
                if (mBtnFollow.getText().toString().equals(getString(R.string.invite))) {
                    inviteUser(invitePhone);
                } else {
                    if (mBtnFollow.isSelected()) {
                        removeFriend();
                    } else {
                        addFriend();
                    }
                }
            }
        });
        mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Null after a lookup that found no user, so the avatar does nothing then.
                if (findUserByMobileBean != null) {
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", findUserByMobileBean.getUserId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private void initData() {
    }

    private void search(String key) {
        // Saved before the request so that both the response callbacks and a later invite click
        // see the searched number.
        this.invitePhone = key;
        HttpParams httpParams = new HttpParams();
        httpParams.put("mobile", key);
        ApiFindUserByMobile.create().addParams(httpParams).start(new BaseApi.ApiObserver<FindUserByMobileBean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<FindUserByMobileBean> data) {
                // Code 1 with data shows the user. Code 1 without data and every other code both
                // switch to invite mode. Only onError shows the empty view.
                if (data.code == 1) {
                    if (data.data != null) {
                        findUserByMobileBean = data.data;
                        mClSearchResultRoot.setVisibility(View.VISIBLE);
                        mFlEmptyRoot.setVisibility(View.GONE);

                        ImageLoadUtils.loadUserHead(mContext, mIvUserHead, PathMangerUtils.getUserHeadUrl(findUserByMobileBean.getUserId(),findUserByMobileBean.getUpdateTime()));
                        mTvUserName.setText(findUserByMobileBean.getNickName());
                        // The background is reset on every hit because the invite branches swap it
                        // to shape_follow_invite.
                        mBtnFollow.setBackgroundResource(R.drawable.selector_follow_bg);
                        // Mapping of the follow value: empty or unrecognised gives follow and
                        // unselected; "2" gives followed and selected; "3" gives follow_togethed
                        // and selected; "1" gives follow_together and unselected. For example, a
                        // user with follow "1" gets an unselected button, so a click calls
                        // addFriend and not removeFriend.
                        if (TextUtils.isEmpty(findUserByMobileBean.getFollow())) {
                            mBtnFollow.setText(getText(R.string.follow));
                            mBtnFollow.setSelected(false);
                        } else {
                            if (findUserByMobileBean.getFollow().equals("2")) {
                                mBtnFollow.setText(getText(R.string.followed));
                                mBtnFollow.setSelected(true);
                            } else if (findUserByMobileBean.getFollow().equals("3")) {
                                mBtnFollow.setText(getText(R.string.follow_togethed));
                                mBtnFollow.setSelected(true);
                            } else if (findUserByMobileBean.getFollow().equals("1")) {
                                mBtnFollow.setText(getText(R.string.follow_together));
                                mBtnFollow.setSelected(false);
                            } else {
                                mBtnFollow.setText(getText(R.string.follow));
                                mBtnFollow.setSelected(false);
                            }
                        }
                    } else {
                        // No registered user for this number: offer an invite instead
                        findUserByMobileBean = null;
                        mClSearchResultRoot.setVisibility(View.VISIBLE);
                        mFlEmptyRoot.setVisibility(View.GONE);
                        // The selected state is left as it was, which is harmless because the
                        // click handler checks for the invite text before it checks selection.
                        mBtnFollow.setBackgroundResource(R.drawable.shape_follow_invite);
                        mBtnFollow.setText(getString(R.string.invite));
                        mTvUserName.setText(invitePhone);
                    }
                } else {
                    // A non-1 code is treated exactly like "no such user", so the row offers an
                    // invite for the searched number.
                    findUserByMobileBean = null;
                    mClSearchResultRoot.setVisibility(View.VISIBLE);
                    mFlEmptyRoot.setVisibility(View.GONE);
                    mTvUserName.setText(invitePhone);
                    mBtnFollow.setBackgroundResource(R.drawable.shape_follow_invite);
                    mBtnFollow.setText(getString(R.string.invite));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Hides the result row and shows the empty view. findUserByMobileBean and
                // invitePhone keep whatever the earlier steps set.
                mClSearchResultRoot.setVisibility(View.GONE);
                mFlEmptyRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onAccept(Disposable d) {
            }
        });
    }

    /**
     * Sends the current user's id and the found user's id. On code 1 it stores follow "2" locally
     * and sets the button to followed and selected, the same state search would show for "2".
     * Other codes and errors leave the button unchanged, so the user can tap again.
     */
    private void addFriend() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", AppConfig.currentUserId);
        httpParams.put("friendUserId", findUserByMobileBean.getUserId());
        ApiAddFriend.create().addParams(httpParams).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<String> data) {
                if (data.code == 1) {
                    findUserByMobileBean.setFollow("2");
                    mBtnFollow.setSelected(true);
                    mBtnFollow.setText(getText(R.string.followed));
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onAccept(Disposable d) {
            }
        });
    }

    /**
     * Sends the ids under loginUserId and friendUserId. On code 1 it clears follow to an empty
     * string, which search would also render as follow and unselected, so the next click calls
     * addFriend.
     */
    private void removeFriend() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("loginUserId", AppConfig.currentUserId);
        httpParams.put("friendUserId", findUserByMobileBean.getUserId());
        ApiRemoveFriend.create().addParams(httpParams).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<String> data) {
                if (data.code == 1) {
                    findUserByMobileBean.setFollow("");
                    mBtnFollow.setText(getText(R.string.follow));
                    mBtnFollow.setSelected(false);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onAccept(Disposable d) {
            }
        });
    }

    /**
     * Opens a share sheet with a fixed title, content and share link. Both callbacks are empty, so
     * nothing on this screen changes after sharing or after a poster tap.
     */
    private void inviteUser(String invitePhone) {
        Share.build(mContext)
                .setShareTitle("示例应用")
                .setShareImageUrl("")
                .setShareContent("链接油品行业的你我他")
                .setWeixinShareUrl("https://www.app-share.example/app.html")
                .setShareSucceedListener(new Share.Builder.ShareSucceedListener() {
                    @Override
                    public void shareSucceed(String platform) {
                    }

                    @Override
                    public void clickPoster() {
                    }
                })
                .showShare(mContext);
    }
}

/*
 * Shows the account page. The layout is inflated once and cached in mRootView. The header is
 * filled from UserInfoUtils (avatar, nickname, enterprise certification), each row is wired to
 * open its activity, and three requests are fired. The user-info request saves its result and
 * redraws the header. After a login event it may also upload a default avatar, then either posts
 * the preference tags or opens PreferenceActivity. Two boolean requests toggle the red dots on the
 * MyOilGroup and MyFriend rows, and they repeat whenever the fragment is shown again. Every
 * request hands its Disposable to addDisposable.
 */
package com.mimerex.jieyou.ui.main.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiGetUserInfo;
import com.mimerex.jieyou.api.request.ApiHasRed;
import com.mimerex.jieyou.api.request.ApiIsBlogRed;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserInfoBean;
import com.mimerex.jieyou.model.event.UpdatePreferenceEvent;
import com.mimerex.jieyou.model.event.UpdateUserAccountInfoEvent;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.mine.activity.MyCollectionActivity;
import com.mimerex.jieyou.ui.main.mine.activity.MyFriendActivity;
import com.mimerex.jieyou.ui.main.mine.activity.MyOilGroupActivity;
import com.mimerex.jieyou.ui.main.mine.activity.MyPublishActivity;
import com.mimerex.jieyou.ui.main.mine.activity.PreferenceActivity;
import com.mimerex.jieyou.ui.main.mine.activity.SettingActivity;
import com.mimerex.jieyou.ui.main.mine.activity.SettingUserInfoActivity;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.NetUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.utils.UploadDefaultHeadUtils;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <pre>
 * 我的
 * <pre/>
 */
public class MineFragment extends BaseFragment {
    /**
     * View references bound once by findView from mRootView. They stay valid because later
     * onCreateView calls return that same root.
     */
    private View mViewTitleLine;
    private RelativeLayout mRlHeadRoot;
    private TextView mTvUserName;
    private ImageView mIvHead;
    private RelativeLayout mRlPublishRoot;
    private ImageView mIvMyPublish;
    private TextView mTvName;
    private RelativeLayout mRlMyOilGroupRoot;
    private ImageView mIvOilGroup;
    private TextView mTvOilGroup;
    private RelativeLayout mRlMyCollectRoot;
    private ImageView mIvCollect;
    private TextView mTvCollect;
    private RelativeLayout mRlMyFriendRoot;
    private ImageView mIvMyFriend;
    private TextView mTvMyFriend;
    private RelativeLayout mRlSettingRoot;
    private ImageView mIvSetting;
    private TextView mTvSetting;
    private TextView mTvOilGroupRed;
    private ImageView mIvEnterpriseCertification;
    private TextView mTvEnterpriseCertification;
    private TextView mTvMyFriendRed;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MineFragment.
     */
    public static MineFragment newInstance() {
        // No arguments are set, so onCreate leaves mParam1 and mParam2 null.
        MineFragment fragment = new MineFragment();

        return fragment;
    }

    /**
     * Only the ARG_PARAM1 and ARG_PARAM2 entries of args are read, in onCreate.
     */
    public static MineFragment newInstance(Bundle args) {
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Non-null once the first onCreateView has inflated, bound and loaded.
     */
    private View mRootView;
    private String mParam1;
    private String mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both params keep their null defaults.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and initialises. Later calls return the cached view without
        // reloading, so dots are refreshed only by onHiddenChanged and the header only by events.
        if (mRootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
            // findView must fill the fields before initView and initListener touch them.
            findView();
            initView();
            initData();
            initListener();
            loadData();
        }

        return mRootView;
    }

    private void findView() {
        mViewTitleLine = mRootView.findViewById(R.id.view_title_line);
        mRlHeadRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_head_root);
        mTvUserName = (TextView) mRootView.findViewById(R.id.tv_user_name);
        mIvHead = (ImageView) mRootView.findViewById(R.id.iv_head);
        mRlPublishRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_publish_root);
        mIvMyPublish = (ImageView) mRootView.findViewById(R.id.iv_my_publish);
        mTvName = (TextView) mRootView.findViewById(R.id.tv_name);
        mRlMyOilGroupRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_my_oil_group_root);
        mIvOilGroup = (ImageView) mRootView.findViewById(R.id.iv_oil_group);
        mTvOilGroup = (TextView) mRootView.findViewById(R.id.tv_oil_group);
        mRlMyCollectRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_my_collect_root);
        mIvCollect = (ImageView) mRootView.findViewById(R.id.iv_collect);
        mTvCollect = (TextView) mRootView.findViewById(R.id.tv_collect);
        mRlMyFriendRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_my_friend_root);
        mIvMyFriend = (ImageView) mRootView.findViewById(R.id.iv_my_friend);
        mTvMyFriend = (TextView) mRootView.findViewById(R.id.tv_my_friend);
        mRlSettingRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_setting_root);
        mIvSetting = (ImageView) mRootView.findViewById(R.id.iv_setting);
        mTvSetting = (TextView) mRootView.findViewById(R.id.tv_setting);
        mTvOilGroupRed = (TextView) mRootView.findViewById(R.id.tv_oil_group_red);
        mIvEnterpriseCertification = (ImageView) mRootView.findViewById(R.id.iv_enterprise_certification);
        mTvEnterpriseCertification = (TextView) mRootView.findViewById(R.id.tv_enterprise_certification);
        mTvMyFriendRed = (TextView) mRootView.findViewById(R.id.tv_my_friend_red);
    }

    private void initData() {

    }

    /**
     * Runs again after every successful user-info response, so each value is read afresh from
     * UserInfoUtils. Any enterprise auth other than "0", "1" or "2" leaves the certification text
     * and icon unchanged.
     */
    private void initView() {
        //加载头像
        ImageLoadUtils.loadHeadRound(mContext, mIvHead, PathMangerUtils.getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()));
        //用户昵称
        if (TextUtils.isEmpty(UserInfoUtils.getNickName())) {
            // Reached when the stored nickname is null or empty.
            mTvUserName.setText(getString(R.string.click_login));
        } else {
            mTvUserName.setText(UserInfoUtils.getNickName());
        }

        //企业认证状态
        if (UserInfoUtils.getEnterpriseauth().equals("0")) {
            // For auth "0", a stored enterprise name means the review is pending; without one the
            // account is unverified. Both cases use the same icon.
            if (!TextUtils.isEmpty(UserInfoUtils.getEnterprisename())) {
                mTvEnterpriseCertification.setText(getString(R.string.in_the_review));
            } else {
                mTvEnterpriseCertification.setText(getString(R.string.unverified));
            }
            mIvEnterpriseCertification.setImageResource(R.mipmap.icon_jy_my_cert_n);
        } else if (UserInfoUtils.getEnterpriseauth().equals("1")) {
            // Auth "1" shows the enterprise name itself with the verified icon.
            mTvEnterpriseCertification.setText(UserInfoUtils.getEnterprisename());
            mIvEnterpriseCertification.setImageResource(R.mipmap.icon_jy_my_cert_yes);
        } else if (UserInfoUtils.getEnterpriseauth().equals("2")) {
            mTvEnterpriseCertification.setText(getString(R.string.audit_failed));
            mIvEnterpriseCertification.setImageResource(R.mipmap.icon_jy_my_cert_n);
        }
    }

    /**
     * Each row opens one activity through gotoActivity. The header row leads to
     * SettingUserInfoActivity.
     */
    private void initListener() {
        //设置
        mRlSettingRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(SettingActivity.class);
            }
        });
        //油圈
        mRlMyOilGroupRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(MyOilGroupActivity.class);
            }
        });
        //我的发布
        mRlPublishRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(MyPublishActivity.class);
            }
        });
        //我的收藏
        mRlMyCollectRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(MyCollectionActivity.class);
            }
        });
        //我的好友
        mRlMyFriendRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(MyFriendActivity.class);
            }
        });
        //修改个人信息
        mRlHeadRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(SettingUserInfoActivity.class);
            }
        });
    }

    /**
     * The three requests are independent and update separate views, so their responses may land in
     * any order.
     */
    private void loadData() {
        // false: the first fetch only refreshes the header and skips the post-login steps.
        getUserInfo(false);
        isBlogRed();
        hasRed();
    }

    /**
     * Runs on the main thread for each delivered UpdateUserAccountInfoEvent. The event's login
     * flag decides whether getUserInfo runs the post-login steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateUserAccountInfoEvent event) {
        getUserInfo(event.isLoginSuccess());
    }

    /**
     * Fetches the profile of AppConfig.currentUserId. Only code 1 with non-null data is applied;
     * other codes and errors leave the stored info and header as they were.
     */
    private void getUserInfo (final boolean isLoginSuccess) {
        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId);

        ApiGetUserInfo.create()
                .addParams(params)
                .start(new BaseApi.ApiObserver<GetUserInfoBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription goes to addDisposable, as in the other two requests.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<GetUserInfoBean> userInfo) {
                        // Saving comes before initView because initView reads the fields back from
                        // UserInfoUtils.
                        if (userInfo.code == 1 && userInfo.data != null) {
                            UserInfoUtils.saveUserInfo(userInfo.data);
                            //刷新用户资料
                            initView();

                            // The avatar upload needs all three checks true: a network connection,
                            // App.isLogin() and the SpUtil flag. Afterwards, a non-empty
                            // preference is broadcast as UpdatePreferenceEvent, while an empty one
                            // opens PreferenceActivity.
                            if (isLoginSuccess) {
                                //上传用户默认图片到服务器
                                if (NetUtils.isNetworkConnected(mContext) && App.isLogin() &&
                                        SpUtil.getInstance(mContext).needUploadHeadIcon()) {
                                    UploadDefaultHeadUtils.updateUserHeadIcon(mContext);
                                }

                                if (!TextUtils.isEmpty(UserInfoUtils.getPreference())) {
                                    //更新推荐列表中用户的喜好标签
                                    EventBus.getDefault().post(new UpdatePreferenceEvent(UserInfoUtils.getPreference()));
                                } else {
                                    //首个标签为空，去选择标签
                                    gotoActivity(PreferenceActivity.class);
                                }
                            }
                        }
                    }

                    @Override
                    public void onAccept(Disposable d) {

                    }

                    // Failures are dropped, so the header keeps its previous content.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only becoming visible (hidden false) refreshes the two dots; the user info is not re-fetched
     * here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isBlogRed();
            hasRed();
        }
    }

    /**
     * 是否展示油圈dot
     */
    private void isBlogRed() {
        // Sent without parameters.
        ApiIsBlogRed.create()
                .start(new BaseApi.ApiObserver<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<Boolean> blogRed) {
                        // With code 1, a true result shows the dot and false hides it with GONE.
                        // Any other code leaves the dot's visibility untouched.
                        if (blogRed.code == 1) {
                            if (blogRed.data) {
                                mTvOilGroupRed.setVisibility(View.VISIBLE);
                            } else {
                                mTvOilGroupRed.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAccept(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取自己是否有好友未添加
     */
    private void hasRed() {
        HttpParams params = new HttpParams();
        // The user id goes under loginUserId here, while getUserInfo sends it under userId.
        params.put("loginUserId", AppConfig.currentUserId);

        ApiHasRed.create()
                .addParams(params)
                .start(new BaseApi.ApiObserver<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<Boolean> hasRed) {
                        // Same rule as the MyOilGroup dot: only code 1 changes visibility, with
                        // true showing and false hiding.
                        if (hasRed.code == 1) {
                            if (hasRed.data) {
                                mTvMyFriendRed.setVisibility(View.VISIBLE);
                            } else {
                                mTvMyFriendRed.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAccept(Disposable d) {

                    }

                    // An error leaves the friend dot as it was.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}

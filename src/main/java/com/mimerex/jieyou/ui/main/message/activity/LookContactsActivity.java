/*
 * Shows the phone contacts passed in through the intent extras, matches them against the server's
 * list of registered users, and lists them with a letter side bar for jumping through the list.
 * onCreate finds the views, reads the "contacts" extra, wires the listeners and then starts the
 * request; the layout manager and adapter are assigned only inside the request's success branch.
 * Tapping a row's follow button opens a share sheet for unregistered numbers, follows registered
 * ones, or asks for confirmation and then unfollows. Each follow or unfollow response rewrites the
 * row's follow code in place and redraws just that row.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddFriend;
import com.mimerex.jieyou.api.request.ApiGetLocalMobileList;
import com.mimerex.jieyou.api.request.ApiRemoveFriend;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetLocalMobileListBean;
import com.mimerex.jieyou.model.databean.MyContacts;
import com.mimerex.jieyou.model.event.CloseContactsEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.message.adapter.ContactAdapter;
import com.mimerex.jieyou.ui.main.message.weiget.DividerItemDecoration;
import com.mimerex.jieyou.ui.main.search.activity.SearchFriendActivity;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.SideBar;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.mimerex.jieyou.weiget.share.Share;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 查看通信录
 */
public class LookContactsActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private View mViewSearchBg;
    private TextView mTvPhoneNumber;
    private RelativeLayout mRlUploadTipsRoot;
    private RecyclerView mRvContacts;
    private SideBar mLetterView;
    private TextView mRcPopupBg;

    /**
     * Contacts read from the "contacts" extra in initView. The merge step and the follow handlers
     * change these objects in place, and this same list is passed to the ContactAdapter
     * constructor.
     */
    private ArrayList<MyContacts> contacts;

    /**
     * Assigned only when the contact list request returns code 1; the side bar listener scrolls
     * through it.
     */
    private LinearLayoutManager layoutManager; //通讯录列表布局管理器

    /**
     * Created in the success branch of getLocalMobileList and read by the side bar and follow
     * handlers, which look rows up by adapter position.
     */
    private ContactAdapter adapter;

    /**
     * The order matters: findView must run before initListener because the listeners are set on
     * those views, and initView must run before loadData because the merge loop iterates contacts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_contacts);

        findView();

        initView();

        initListener();

        initData();

        loadData();

        // Posted on every creation, after the list request has already been started.
        EventBus.getDefault().post(new CloseContactsEvent());
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mViewSearchBg = findViewById(R.id.view_search_bg);
        mTvPhoneNumber = findViewById(R.id.tv_phone_number);
        mRlUploadTipsRoot = findViewById(R.id.rl_upload_tips_root);
        mRvContacts = findViewById(R.id.rv_contacts);
        mLetterView = findViewById(R.id.letter_view);
        mRcPopupBg = findViewById(R.id.rc_popup_bg);

        mLetterView.setTextView(mRcPopupBg);
    }

    private void initView() {
        // If there is no intent, no extras or no "contacts" entry, contacts stays null. The cast
        // is unchecked and relies on the sender storing an ArrayList of MyContacts.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                contacts = (ArrayList<MyContacts>) bundle.getSerializable("contacts");
            }
        }
    }

    private void initListener() {
        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                finish();
            }
        });

        mViewSearchBg.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                gotoActivity(SearchFriendActivity.class);
            }
        });

        mRlUploadTipsRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                gotoActivity(BindContactsActivity.class);
            }
        });

        mLetterView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter to a row index. An offset of 0 places that
                // row at the top of the visible list.
                int position = adapter.getScrollPosition(s);
                layoutManager.scrollToPositionWithOffset(position, 0); // 跳转到对应首字母的位置
            }
        });
    }

    private void loadData() {

        getLocalMobileList(); // 获取当前用户的通讯录列表
        
    }

    /**
     * 获取当前用户的通讯录列表
     */
    private void getLocalMobileList() {
        HttpParams httpParams = new HttpParams();
        // The server returns registration data for numbers linked to the logged-in user, keyed by
        // the current user id.
        httpParams.put("loginUserId", AppConfig.currentUserId);

        ApiGetLocalMobileList.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<List<GetLocalMobileListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onAccept(Disposable d) {
                        // The progress dialog opened here is closed at the end of onNext, on both
                        // the success and failure code paths, or in onError.
                        showProgressDialog();
                    }

                    @Override
                    public void onNext(BaseResponse<List<GetLocalMobileListBean>> baseResponse) {
                        // Only code 1 counts as success. Any other code falls to the else branch,
                        // which shows the upload tips instead of the list.
                        if (baseResponse.code == 1) {
                            // A null or empty data list skips the merge but still takes the
                            // success path, so every contact is shown unregistered with an empty
                            // userId.
                            if (baseResponse.data != null && baseResponse.data.size() > 0) {

                                // Compares each contact with each server record, e.g. 200 contacts
                                // × 50 records is 10,000 comparisons. A match needs exact string
                                // equality between the contact's phone and the record's mobile,
                                // and contacts with an empty phone never match. When several
                                // records share a number, each match overwrites the fields, so the
                                // last record wins.
                                for (MyContacts contactsBean: contacts) {

                                    for (GetLocalMobileListBean localMobileListBean: baseResponse.data) {
                                        if (!TextUtils.isEmpty(contactsBean.getPhone()) && contactsBean.getPhone().equals(localMobileListBean.getMobile())) {
                                            contactsBean.setUserId(localMobileListBean.getUserId());
                                            contactsBean.setMobile(localMobileListBean.getMobile());
                                            contactsBean.setSignature(localMobileListBean.getSignature());
                                            contactsBean.setNickName(localMobileListBean.getNickName());
                                            contactsBean.setSex(localMobileListBean.getSex());
                                            contactsBean.setAddress(localMobileListBean.getAddress());
                                            contactsBean.setUpdateTime(localMobileListBean.getUpdateTime());
                                            contactsBean.setFollow(localMobileListBean.getFollow());
                                        }
                                    }

                                }

                            }

                            // Shown whenever the code is 1, even if no contact matched a server
                            // record.
                            mRlUploadTipsRoot.setVisibility(View.GONE);
                            mRvContacts.setVisibility(View.VISIBLE);
                            mLetterView.setVisibility(View.VISIBLE);

                            // A new layout manager and adapter are built on each successful
                            // response; the side bar listener uses whichever pair was assigned
                            // last.
                            layoutManager = new LinearLayoutManager(mContext);

                            adapter = new ContactAdapter(mContext, contacts);

                            mRvContacts.setLayoutManager(layoutManager);
                            mRvContacts.addItemDecoration(new DividerItemDecoration(mContext,
                                    LinearLayoutManager.VERTICAL));
                            mRvContacts.setAdapter(adapter);

                            adapter.setOnFollowClickListener(new OnAdapterItemClickListener() {
                                @Override
                                public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, final int position) {
                                    final MyContacts contactsBean = adapter.getItem(position);
                                    // An empty userId means the merge found no server record for
                                    // this phone, so the contact is invited instead of followed.
                                    if (TextUtils.isEmpty(contactsBean.getUserId())) { //未注册用户，邀请
                                        inviteUser(contactsBean.getPhone());
                                    } else { //已注册用户，关注
                                        final String follow = contactsBean.getFollow();
                                        if (follow.equals("1") || follow.equals("0")) { //未关注，添加关注
                                            addFriend(contactsBean.getUserId(), position);
                                        } else if (follow.equals("2")) { //已关注，移除关注关系
                                            // The code captured at click time is passed on,
                                            // because removeFriend uses it to choose the row's new
                                            // state.
                                            showCustomDialog(getString(R.string.remove_friend_tips),
                                                    "tips_sure_and_cancel")
                                                    .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                                        @Override
                                                        public void onClick(CustomDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                                        @Override
                                                        public void onClick(CustomDialog dialog) {
                                                            dialog.dismiss();
                                                            // The request is sent only after confirmation; the
                                                            // negative button just closes the dialog.
                                                            removeFriend(contactsBean.getUserId(), position, follow);
                                                        }
                                                    });
                                        } else if (follow.equals("3")) { //相互关注，移除关注关系
                                            // Same confirmation flow as code 2; the captured "3"
                                            // makes removeFriend reset the row to "1" rather than
                                            // "0".
                                            showCustomDialog(getString(R.string.remove_friend_tips),
                                                    "tips_sure_and_cancel")
                                                    .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                                        @Override
                                                        public void onClick(CustomDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                                        @Override
                                                        public void onClick(CustomDialog dialog) {
                                                            dialog.dismiss();
                                                            removeFriend(contactsBean.getUserId(), position, follow);
                                                        }
                                                    });
                                        }
                                    }

                                }
                            });
                        } else { // 请求失败
                            // A non-1 code hides the list and side bar and shows the upload tips
                            // row, which opens BindContactsActivity when tapped.
                            mRlUploadTipsRoot.setVisibility(View.VISIBLE);
                            mRvContacts.setVisibility(View.GONE);
                            mLetterView.setVisibility(View.GONE);
                        }

                        // The progress dialog is dismissed here, and in onError when the request
                        // fails.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure gets the same layout as a non-1 code, and the
                        // progress dialog is closed here because onNext does not run.
                        e.printStackTrace();
                        mRlUploadTipsRoot.setVisibility(View.VISIBLE);
                        mRvContacts.setVisibility(View.GONE);
                        mLetterView.setVisibility(View.GONE);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void inviteUser(String phone) {
        // Opens the share sheet with a fixed title, text and WeChat link. Both callbacks are
        // empty, so a completed share leaves the row unchanged.
        Share.build(mContext)
                .setShareTitle("解油")
                .setShareImageUrl("")
                .setShareContent("链接油品行业的你我他")
                .setWeixinShareUrl("https://www.share-link.example/app.html")
                .setShareSucceedListener(new Share.Builder.ShareSucceedListener() {
                    @Override
                    public void shareSucceed(String wx_id) {

                    }

                    @Override
                    public void clickPoster() {

                    }
                })
                .showShare(mContext);
    }

    /**
     * 关注用户
     * @param friendUserId 对方用户id
     * @param position 当前列表位置
     */
    private void addFriend(String friendUserId, final int position) {
        // This request sends the current user as "userId", while the other two requests use
        // "loginUserId".
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", AppConfig.currentUserId);
        httpParams.put("friendUserId", friendUserId);

        ApiAddFriend.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription with the activity's disposables ties this
                        // request to the activity's own tracking.
                        addDisposable(d);
                    }

                    @Override
                    public void onAccept(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        // Only code 1 updates the row. Other codes and errors leave the follow
                        // code as it was and show nothing to the user.
                        if (response.code == 1) {
                            // After a successful follow a 1 (they follow me) becomes 3 (mutual)
                            // and a 0 (no relation) becomes 2 (I follow them).
                            adapter.getItem(position).setFollow("0".equals(adapter.getItem(position).getFollow()) ? "2" : "3"); //关注成功

                            // Redraws only the changed row, so the button reflects the new follow
                            // code without rebinding the whole list.
                            adapter.notifyItemChanged(position);

                            // Builds the Rong IM user entry from the row's id and nickname, plus a
                            // head image URL derived from the user id and update time.
                            // refreshUserInfoCache then lets chat screens show the current name
                            // and avatar of the newly followed user.
                            UserInfo userInfo = new UserInfo(adapter.getItem(position).getUserId(),
                                    adapter.getItem(position).getNickName(),
                                    Uri.parse(PathMangerUtils.getUserHeadUrl(adapter.getItem(position).getUserId(),
                                            adapter.getItem(position).getUpdateTime())));
                            RongIM.getInstance().refreshUserInfoCache(userInfo); // 更新昵称和头像
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 移除关系
     * @param friendUserId 对方用户id
     * @param position 当前列表位置
     * @param follow 0-未关系用户 1-未关注 2-我关注他 3-相互关注
     */
    private void removeFriend(String friendUserId, final int position, final String follow) {
        // The unfollow request identifies the pair by the logged-in user and the row's userId.
        HttpParams httpParams = new HttpParams();
        httpParams.put("loginUserId", AppConfig.currentUserId);
        httpParams.put("friendUserId", friendUserId);

        ApiRemoveFriend.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onAccept(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> baseResponse) {
                        // Worked case: a mutual row ("3") becomes "1" after removal, so tapping it
                        // again calls addFriend, which turns "1" back into "3". A follow value
                        // other than 2 or 3 leaves the row untouched even on success.
                        if (baseResponse.code == 1) {
                            if (follow.equals("2")) { // 原关注关系为 我关注他，移除后为 我他关系为未关系
                                adapter.getItem(position).setFollow("0");

                                adapter.notifyItemChanged(position);
                            } else if (follow.equals("3")) { // 原关注关系为 彼此关注，移除后为 他关注我
                                adapter.getItem(position).setFollow("1");

                                adapter.notifyItemChanged(position);
                            }
                        }
                    }

                    // Failures are ignored, and the row keeps its previous follow code.
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The body is empty. onCreate calls it after initListener and before loadData, so code added
     * here runs before the contact request starts.
     */
    private void initData() {

    }
}

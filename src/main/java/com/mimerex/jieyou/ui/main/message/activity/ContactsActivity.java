/*
 * Loads the phone's contacts on a worker thread when READ_CONTACTS is already granted, then asks
 * the server for the logged-in user's registered contacts and merges them into the local list by
 * phone number. The merged list is shown with a letter side bar that jumps to sections. Without
 * permission, or on an empty, failed or unsuccessful response, the upload-tips panel is shown
 * instead. Each row's follow button invites an unregistered contact through a share sheet, or adds
 * or removes a registered one and then updates that row's follow code. A CloseContactsEvent closes
 * the screen.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import com.mimerex.jieyou.utils.ContactUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//导入通讯录
public class ContactsActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private View mViewSearchBg;
    private TextView mTvPhoneNumber;
    private RelativeLayout mRlUploadTipsRoot;
    private RecyclerView mRvContacts;
    private SideBar mLetterView;
    private TextView mRcPopupBg;
    private Button mBtnComplete;
    private ArrayList<MyContacts> contacts;
    private ContactAdapter adapter;
    /**
     * Created together with adapter only after a successful server response; the letter bar
     * listener dereferences both, so they must not be used earlier.
     */
    private LinearLayoutManager layoutManager;//线性布局管理


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Views must be bound before initListener attaches listeners to them and before loadData
        // changes their visibility.
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mFlBack = (FrameLayout) findViewById(R.id.fl_back);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mViewSearchBg = findViewById(R.id.view_search_bg);
        mTvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        mRlUploadTipsRoot = (RelativeLayout) findViewById(R.id.rl_upload_tips_root);
        mRvContacts = (RecyclerView) findViewById(R.id.rv_contacts);
        mLetterView = (SideBar) findViewById(R.id.letter_view);
        mRcPopupBg = (TextView) findViewById(R.id.rc_popup_bg);
        mBtnComplete = (Button) findViewById(R.id.btn_complete);
        // Gives the side bar the centred TextView used as its letter popup.
        mLetterView.setTextView(mRcPopupBg);
    }

    private void initView() {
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
        //设置触摸事件的监听
        mLetterView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter to a list position, and an offset of 0 puts
                // that row at the top of the list.
                layoutManager.scrollToPositionWithOffset(adapter.getScrollPosition(s), 0);
            }
        });

        mBtnComplete.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                  gotoActivity(BindContactsActivity.class);
            }
        });
    }

    private void initData() {
    }

    private void loadData() {
        // The permission is only checked here, never requested; without it the screen falls back
        // to the upload-tips panel.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showProgressDialog();
            ExecutorUtil.getInstance().runWorker(new Runnable() {
                @Override
                public void run() {
                    // Contacts are read off the main thread, and the server request starts from
                    // the same worker only after the list is filled, so onNext always sees a
                    // non-null contacts list.
                    contacts = ContactUtils.getAllContacts(mContext);
                    getLocalMobileList();
                }
            });
        } else {
            // Keeps contacts non-null on the no-permission path, because no other code on that
            // path assigns it.
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            mRlUploadTipsRoot.setVisibility(View.VISIBLE);
            mRvContacts.setVisibility(View.GONE);
            mLetterView.setVisibility(View.GONE);
            mBtnComplete.setVisibility(View.GONE);
        }
    }

    private void getLocalMobileList() {
        HttpParams httpParams = new HttpParams();
        // Only the current user's id is sent, and the phone matching happens locally in onNext.
        httpParams.put("loginUserId", AppConfig.currentUserId, new boolean[0]);
        ApiGetLocalMobileList.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<List<GetLocalMobileListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mRlUploadTipsRoot.setVisibility(View.VISIBLE);
                        mRvContacts.setVisibility(View.GONE);
                        mLetterView.setVisibility(View.GONE);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onAccept(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(BaseResponse<List<GetLocalMobileListBean>> response) {
                        // A code of 1 marks success; any other code, or a success with no data,
                        // shows the tips panel.
                        if (response.code == 1) {
                            if (response.data != null && response.data.size() > 0) {
                                // Every contact is compared with every returned entry, so 300
                                // contacts and 40 results make 12,000 comparisons. Contacts with
                                // an empty phone are skipped. Matching uses exact string equality,
                                // so "13800000000" and "138 0000 0000" do not match. If two
                                // entries share a number, the later one's fields win.
                                for (MyContacts source : contacts) {
                                    for (GetLocalMobileListBean localMobileListBean : response.data) {
                                        if (!TextUtils.isEmpty(source.getPhone()) &&
                                                source.getPhone().equals(localMobileListBean.getMobile())) {
                                            source.setUserId(localMobileListBean.getUserId());
                                            source.setMobile(localMobileListBean.getMobile());
                                            source.setSignature(localMobileListBean.getSignature());
                                            source.setNickName(localMobileListBean.getNickName());
                                            source.setSex(localMobileListBean.getSex());
                                            source.setAddress(localMobileListBean.getAddress());
                                            source.setUpdateTime(localMobileListBean.getUpdateTime());
                                            source.setFollow(localMobileListBean.getFollow());
                                        }
                                    }
                                }
                                // The list, side bar and Complete button are shown only on this
                                // branch; the error branches leave the button as it was.
                                mRlUploadTipsRoot.setVisibility(View.GONE);
                                mBtnComplete.setVisibility(View.VISIBLE);
                                mRvContacts.setVisibility(View.VISIBLE);
                                mLetterView.setVisibility(View.VISIBLE);
                                // The layout manager and adapter are created here, on the first
                                // successful response, after the contacts have been enriched with
                                // server fields.
                                layoutManager =
                                        new LinearLayoutManager(mContext);
                                adapter =
                                        new ContactAdapter(mContext, contacts);
                                mRvContacts.setLayoutManager(layoutManager);
                                mRvContacts.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));
                                mRvContacts.setAdapter(adapter);
                                adapter.setOnFollowClickListener(new OnAdapterItemClickListener() {
                                    @Override
                                    public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                                        // Rows are read back from the adapter by position, so the
                                        // position must still match the list the adapter holds.
                                        MyContacts myContacts = adapter.getItem(position);
                                        // A contact with no user id had no server match, so the
                                        // only action is inviting it through the share sheet.
                                        if (TextUtils.isEmpty(myContacts.getUserId())) {
                                            inviteUser(myContacts.getPhone());
                                        } else {
                                            String follow = myContacts.getFollow();
                                            // follow is dereferenced without a null check, so a
                                            // matched contact must carry a non-null follow value.
                                            // "0" and "1" lead to addFriend; "2" and "3" lead
                                            // to a confirmed removeFriend; any other value does
                                            // nothing.
                                            if (follow.equals("1") || follow.equals("0")) {
                                                addFriend(myContacts.getUserId(), position);
                                            } else if (follow.equals("2")) {
                                                // Removal needs confirmation first; cancelling only
                                                // dismisses the dialog and sends no request.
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
                                   // The follow value read at click time is passed on, so
                                   // removeFriend applies the downgrade that matches the state
                                   // shown when the user tapped.
                                   removeFriend(myContacts.getUserId(), position, follow);
                                                            }
                                                        });
                                            } else if (follow.equals("3")) {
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
                                   removeFriend(myContacts.getUserId(), position, follow);
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                });


                            } else {
                                mRlUploadTipsRoot.setVisibility(View.VISIBLE);
                                mRvContacts.setVisibility(View.GONE);
                                mLetterView.setVisibility(View.GONE);
                            }
                        } else {
                            mRlUploadTipsRoot.setVisibility(View.VISIBLE);
                            mRvContacts.setVisibility(View.GONE);
                            mLetterView.setVisibility(View.GONE);
                        }
                        // The progress dialog is dismissed here, and in onError after a network
                        // failure.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 邀请用户
     */
    private void inviteUser(String phone) {
        // Opens a share sheet with a fixed title, content and link. Both listener callbacks are
        // empty, so a completed share changes nothing on this screen.
        Share.build(mContext)
                .setShareTitle("汇联")
                .setShareImageUrl("")
                .setShareContent("链接油品行业的你我他")
                .setWeixinShareUrl("https://www.sampleapp.example/app.html")
                .setShareSucceedListener(new Share.Builder.ShareSucceedListener() {
                    @Override
                    public void clickPoster() {

                    }

                    @Override
                    public void shareSucceed(String s) {

                    }
                }).showShare(mContext);
    }

    /**
     * 添加好友
     */
    private void addFriend(String userId, int i) {
        HttpParams httpParams = new HttpParams();
        // The add request names the current user "userId", while the remove and list requests use
        // "loginUserId".
        httpParams.put("userId", AppConfig.currentUserId, new boolean[0]);
        httpParams.put("friendUserId", userId, new boolean[0]);
        ApiAddFriend.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onAccept(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(BaseResponse<String> stringBaseResponse) {
                        // Errors and non-1 codes leave the row unchanged, with no message to the
                        // user.
                        if (stringBaseResponse.code == 1) {
                            // On success a 1 (they follow me) becomes 3 (mutual) and a 0 (no
                            // relation) becomes 2 (I follow them).
                            adapter.getItem(i).setFollow("0".equals(adapter.getItem(i).getFollow()) ? "2" : "3");
                            adapter.notifyItemChanged(i);

                            // After the follow state changes, the IM kit's cached user info is
                            // refreshed with the contact's id, nickname and a head-image URL built
                            // from the id and update time. This lets chat screens show current
                            // details.
                            UserInfo userInfo =
                                    new UserInfo(adapter.getItem(i).getUserId(), adapter.getItem(i).getNickName(),
                                            Uri.parse(PathMangerUtils.getUserHeadUrl(adapter.getItem(i).getUserId(), adapter.getItem(i).getUpdateTime())));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                        }
                    }
                });
    }

    /**
     * 删除好友
     */
    private void removeFriend(String userId, int i, String follow) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("loginUserId", AppConfig.currentUserId, new boolean[0]);
        httpParams.put("friendUserId", userId, new boolean[0]);
        ApiRemoveFriend.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onAccept(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(BaseResponse<String> stringBaseResponse) {
                        if (stringBaseResponse.code == 1) {
                            // The follow value captured at click time is tested here, not the
                            // row's current value. "2" becomes "0" and "3" becomes "1"; any other
                            // value leaves the row as it is.
                            if (follow.equals("2")) {
                                //关注的删除
                                adapter.getItem(i).setFollow("0");
                                adapter.notifyItemChanged(i);
                            } else if (follow.equals("3")) {
                                //更改成我的粉丝
                                adapter.getItem(i).setFollow("1");
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseContactsEvent event) {
        finish();
    }
}

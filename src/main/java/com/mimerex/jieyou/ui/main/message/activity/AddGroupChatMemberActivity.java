/*
 * Lets the user pick friends to add to an existing group chat. The group comes in through the
 * extras; the friend-list response is filtered against that group's member ids and copied into
 * mData, which the adapter shows. Each tick or untick from the adapter updates
 * addGroupChatFriendMap and the complete button's selected state. The complete button then sends
 * the chosen ids together with the group id. A successful reload clears earlier choices along with
 * the rows, so the ids sent always come from rows currently on screen.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.HttpParams;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddGrougMemberber;
import com.mimerex.jieyou.api.request.ApiUserFriendList;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetGroupByIdBean;
import com.mimerex.jieyou.model.apibean.UserFriendListBean;
import com.mimerex.jieyou.model.event.AddGroupMemberEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.message.adapter.StartGroupChatAdapter;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加群成员
 * Extra "getGroupByIdBean" (GetGroupByIdBean): the group. Lists my friends who are not members yet;
 * the chosen ones are added with ApiAddGrougMemberber, then AddGroupMemberEvent is posted (the group
 * info screen closes on it) and this screen closes.
 */
public class AddGroupChatMemberActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mViewTitleLine;
    private RecyclerView mRvMyFriend;
    private FrameLayout mFlEmptyRoot;
    private Button mBtnComplete;

    /**
     * Created in initView; the listeners in initListener attach to it, so initView must run first.
     */
    private StartGroupChatAdapter myFriendAdapter;
    /**
     * Shared with the adapter, so it is changed in place.
     */
    private List<UserFriendListBean.RecordsDTO> mData;
    /**
     * Stays null when the extra is missing; the list then shows every friend, and the complete
     * button shows an error toast instead of sending.
     */
    private GetGroupByIdBean getGroupByIdBean;
    /**
     * Chosen friends by userId, in the order they were chosen.
     */
    private Map<String, UserFriendListBean.RecordsDTO> addGroupChatFriendMap = new LinkedHashMap<>();

    /**
     * The order matters: initView creates mData and the adapter before initListener registers on
     * the adapter, and loadData runs last so the response finds both ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_group_chat_member);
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
        mBtnComplete = findViewById(R.id.btn_complete);
    }

    private void initView() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            getGroupByIdBean = (GetGroupByIdBean) getIntent().getExtras().getSerializable("getGroupByIdBean");
        }
        // Rows are stacked vertically and are not reversed.
        mRvMyFriend.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        myFriendAdapter = new StartGroupChatAdapter(mContext);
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

        myFriendAdapter.setOnAdapterItemClickListener(new StartGroupChatAdapter.OnSelectContactsListener() {
            @Override
            public void select(int position, boolean select) {
                // Positions outside mData are ignored, so a stale index cannot throw.
                if (position < 0 || position >= mData.size()) {
                    return;
                }
                UserFriendListBean.RecordsDTO data = mData.get(position);
                if (select) {
                    // Keying by userId means choosing the same friend twice keeps a single entry,
                    // and unticking removes it whatever its place in the choice order.
                    addGroupChatFriendMap.put(data.getUserId(), data);
                } else {
                    addGroupChatFriendMap.remove(data.getUserId());
                }
                // The button's selected state is what allows the request.
                mBtnComplete.setSelected(addGroupChatFriendMap.size() > 0);
            }
        });

        mBtnComplete.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The button stays clickable, but taps do nothing until at least one friend is
                // chosen.
                if (!mBtnComplete.isSelected()) {
                    return;
                }
                // Reached only with a selection; without a group there is no groupId to send.
                if (getGroupByIdBean == null) {
                    ToastAlone.showToast(mContext, "数据错误");
                    return;
                }
                addGroupMember();
            }
        });
    }

    private void initData() {

    }

    private void loadData() {
        userFriendList();
    }

    /**
     * 好友列表，去掉已在群里的人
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
                    // Collecting member ids in a set lets each friend be checked with one lookup.
                    // For example, with friends A, B and C and group members B and D, the rows
                    // become A and C. If there is no group or no member list, the set stays empty
                    // and every friend is listed.
                    Set<String> memberIds = new HashSet<>();
                    if (getGroupByIdBean != null && getGroupByIdBean.getUserEntityList() != null) {
                        for (GetGroupByIdBean.UserEntityListDTO member : getGroupByIdBean.getUserEntityList()) {
                            memberIds.add(member.getUserId());
                        }
                    }
                    // Rows, choices and the button state are reset together, so no id picked from
                    // an older list can be sent.
                    mData.clear();
                    addGroupChatFriendMap.clear();
                    mBtnComplete.setSelected(false);
                    if (response.data != null && response.data.getRecords() != null) {
                        for (UserFriendListBean.RecordsDTO recordsDTO : response.data.getRecords()) {
                            if (!memberIds.contains(recordsDTO.getUserId())) {
                                mData.add(recordsDTO);
                            }
                        }
                    }
                    myFriendAdapter.notifyDataSetChanged();
                } else {
                    // On a failure code the previous rows stay as they were.
                    ToastAlone.showToast(mContext, response.msg);
                }
                // The empty view follows the current rows after success and after failure alike.
                showEmpty(mData.isEmpty());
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
     * 添加选中的群成员
     */
    private void addGroupMember() {
        // Ids keep the order in which they were chosen. For example, picking user 12 and then user
        // 7 gives [12, 7] here, which is sent as "12, 7".
        List<String> userIds = new ArrayList<>(addGroupChatFriendMap.keySet());
        HttpParams params = new HttpParams();
        // Same form as the other group calls: "a, b" (List.toString without the brackets).
        params.put("userIds", userIds.toString().replace("[", "").replace("]", ""), new boolean[0]);
        // Not null here, because the click handler checks it before calling this method.
        params.put("groupId", getGroupByIdBean.getId(), new boolean[0]);
        ApiAddGrougMemberber.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onAccept(Disposable disposable) {
                showProgressDialog();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                dismissProgressDialog();
                // On success the event goes out before the screen closes. On failure the screen
                // stays open with its choices intact, so the user can try again.
                if (response.code == 1) {
                    EventBus.getDefault().post(new AddGroupMemberEvent());
                    finish();
                } else {
                    ToastAlone.showToast(mContext, response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastAlone.showToast(mContext, getString(R.string.request_internet_exception));
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        });
    }
}

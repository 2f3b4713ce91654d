/*
 * Lets the user pick friends and create a group chat with them. On creation it requests the friend
 * list and splits the records into a starred list (star "1") and a regular list, each bound to its
 * own adapter. Both adapters report checkbox changes into one map keyed by user id, and whether
 * that map is non-empty sets the complete button's selected state, which gates group creation.
 * Creating posts the current user plus the picked ids and a generated name, then caches the group
 * in RongIM, builds a group head image, opens the chat and closes this screen.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.net.Uri;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiCreateGroup;
import com.mimerex.jieyou.api.request.ApiUserFriendList;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.CreateGroupBean;
import com.mimerex.jieyou.model.apibean.UserFriendListBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.message.adapter.StartGroupChatAdapter;
import com.mimerex.jieyou.utils.GroupHeadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartGroupChatActivity extends BaseActivity {
    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private ConstraintLayout mClSearchRoot;
    private EditText mEtSearch;
    private View mViewSearchBg;
    private ConstraintLayout mClChooseAGroupChatRoot;
    private ImageView mIvGroupChat;
    private ConstraintLayout mClStarFriendRoot;
    private ImageView mIvStarFriend;
    private RecyclerView mRvStartFriend;
    private View mViewLineSplit;
    private RecyclerView mRvMyFriend;
    private FrameLayout mFlEmptyRoot;
    private Button mBtnComplete;

    /**
     * Two adapters of the same type: one for regular friends and one for starred friends. Each
     * reports positions into its own list below.
     */
    private StartGroupChatAdapter myFriendAdapter;
    private StartGroupChatAdapter startFriendAdapter;

    /**
     * Regular friends: records whose star value is not "1". This list and mStartFriendData are
     * handed to the adapters once, in initView, and userFriendList only clears and refills them in
     * place. This keeps the adapters and the click positions in step with the shown rows.
     */
    private List<UserFriendListBean.RecordsDTO> mData;
    private List<UserFriendListBean.RecordsDTO> mStartFriendData;
    /**
     * Current selection from both lists, keyed by user id, so a friend picked twice still counts
     * once. Its size decides the complete button's state, and it is also the member source for
     * createGroup and the group head.
     */
    private Map<String, UserFriendListBean.RecordsDTO> addGroupChatFriendMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before initView, which uses the looked-up RecyclerViews. initView must
        // run before initListener, which registers on the adapters it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_group_chat);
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
        mClSearchRoot = (ConstraintLayout) findViewById(R.id.cl_search_root);
        mViewSearchBg = findViewById(R.id.view_search_bg);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mClChooseAGroupChatRoot = (ConstraintLayout) findViewById(R.id.cl_choose_a_group_chat_root);
        mIvGroupChat = (ImageView) findViewById(R.id.iv_group_chat);
        mClStarFriendRoot = (ConstraintLayout) findViewById(R.id.cl_star_friend_root);
        mIvStarFriend = (ImageView) findViewById(R.id.iv_star_friend);
        mRvStartFriend = (RecyclerView) findViewById(R.id.rv_start_friend);
        mViewLineSplit = findViewById(R.id.view_line_split);
        mRvMyFriend = (RecyclerView) findViewById(R.id.rv_my_friend);
        mFlEmptyRoot = (FrameLayout) findViewById(R.id.fl_empty_root);
        mBtnComplete = (Button) findViewById(R.id.btn_complete);
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRvMyFriend.setLayoutManager(linearLayoutManager);
        myFriendAdapter = new StartGroupChatAdapter(mContext);
        mData = new ArrayList<>();
        // The cast holds because mData was just created as an ArrayList.
        myFriendAdapter.setData((ArrayList<UserFriendListBean.RecordsDTO>) mData);
        mRvMyFriend.setAdapter(myFriendAdapter);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRvStartFriend.setLayoutManager(linearLayoutManager1);
        startFriendAdapter = new StartGroupChatAdapter(mContext);
        mStartFriendData = new ArrayList<>();
        startFriendAdapter.setData((ArrayList<UserFriendListBean.RecordsDTO>) mStartFriendData);
        mRvStartFriend.setAdapter(startFriendAdapter);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The position indexes mData, the same list this adapter shows. Checking adds the friend
        // and unchecking removes it. The button is selected while at least one friend is picked:
        // pick A and B (size 2, selected), drop A (size 1, still selected), drop B (size 0, not
        // selected).
        myFriendAdapter.setOnAdapterItemClickListener(new StartGroupChatAdapter.OnSelectContactsListener() {
            @Override
            public void select(int position, boolean select) {
                UserFriendListBean.RecordsDTO data = mData.get(position);
                if (select) {
                    addGroupChatFriendMap.put(data.getUserId(), data);
                } else {
                    if (addGroupChatFriendMap.containsKey(data.getUserId())) {
                        addGroupChatFriendMap.remove(data.getUserId());
                    }
                }
                if (addGroupChatFriendMap.size() > 0) {
                    mBtnComplete.setSelected(true);
                } else {
                    mBtnComplete.setSelected(false);
                }
            }
        });
        // Starred friends feed the same map as regular ones, so a group can mix both lists; the
        // position here indexes mStartFriendData.
        startFriendAdapter.setOnAdapterItemClickListener(new StartGroupChatAdapter.OnSelectContactsListener() {
            @Override
            public void select(int position, boolean select) {
                UserFriendListBean.RecordsDTO data = mStartFriendData.get(position);
                if (select) {
                    addGroupChatFriendMap.put(data.getUserId(), data);
                } else {
                    if (addGroupChatFriendMap.containsKey(data.getUserId())) {
                        addGroupChatFriendMap.remove(data.getUserId());
                    }
                }
                if (addGroupChatFriendMap.size() > 0) {
                    mBtnComplete.setSelected(true);
                } else {
                    mBtnComplete.setSelected(false);
                }
            }
        });
        mBtnComplete.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The selected flag set by the adapters' listeners is the only guard, so with no
                // friend picked a tap does nothing.
                if (mBtnComplete.isSelected()) {
                    createGroup();
                }
            }
        });
        mClChooseAGroupChatRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                gotoActivity(GroupChatListActivity.class);
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only mData is scanned, so starred friends are never reached by this search.
                String string = v.getText().toString().trim();
                // Regular friends are checked in order by a substring match on nickname. The
                // first match is scrolled into view; the list is not filtered.
                if (!TextUtils.isEmpty(string) && mData.size() > 0) {
                    for (int i = 0; i < mData.size(); i++) {
                        UserFriendListBean.RecordsDTO recordsDTO = mData.get(i);
                        if (recordsDTO.getNickName().contains(string)) {
                            mRvMyFriend.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
                // Returning false reports the action as not consumed, leaving the editor's default
                // handling in place.
                return false;
            }
        });
    }

    private void loadData() {
        userFriendList();
    }

    /**
     * Members always start with the current user, followed by every picked friend in the map's
     * iteration order. The name is the user's own nickname, a "、" separator and the first iterated
     * friend's nickname. Picking X and Y gives a name of "Me、X" or "Me、Y", depending on HashMap
     * order.
     */
    private void createGroup() {
        List<String> uids = new ArrayList<>();
        uids.add(AppConfig.currentUserId);
        String groupName = "";
        String nickName = UserInfoUtils.getNickName();
        groupName += nickName + "、";
        boolean isFirst = true;
        for (String key : addGroupChatFriendMap.keySet()) {
            UserFriendListBean.RecordsDTO data = addGroupChatFriendMap.get(key);
            uids.add(data.getUserId());
            if (isFirst) {
                groupName += data.getNickName();
                isFirst = false;
            }
        }
        HttpParams params = new HttpParams();
        params.put("masterUserId", AppConfig.currentUserId, new boolean[0]);
        // List.toString yields "[a, b, c]"; removing the brackets sends "a, b, c", ids separated
        // by a comma and a space.
        params.put("userIds", uids.toString().replace("[", "").replace("]", ""), new boolean[0]);
        params.put("groupName", groupName, new boolean[0]);
        ApiCreateGroup.create().addParams(params).start(new BaseApi.ApiObserver<CreateGroupBean>() {
            @Override
            public void onAccept(Disposable disposable) {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(BaseResponse<CreateGroupBean> response) {
                // Only code 1 with a non-null body proceeds. Other codes, and errors, leave the
                // screen unchanged and the button still usable.
                if (response.code == 1) {
                    CreateGroupBean data = response.data;
                    if (data != null) {
                        String targetId = data.getId();
                        String title = data.getGroupName();
                        // The new group's id, returned name and an id-based portrait URI are put
                        // into RongIM's group cache before the chat is opened.
                        RongIM.getInstance().refreshGroupInfoCache(new Group(targetId, title, Uri.parse(PathMangerUtils.getGroupChatUrl(targetId))));
                        showProgressDialog();
                        // The head image is built from the picked-friends map, which does not hold
                        // the current user. The chat is opened and this screen finished only from
                        // the callback, after the progress dialog is dismissed.
                        GroupHeadUtils.createGroupHeadAndUpload(mContext, targetId, addGroupChatFriendMap, new GroupHeadUtils.OnCallBack() {
                            @Override
                            public void callBack() {
                                dismissProgressDialog();
                                RongIM.getInstance().startGroupChat(mContext, targetId, title);
                                finish();
                            }
                        });
                    }
                }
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
     * The progress dialog is shown in onAccept and dismissed in onNext, onError and onComplete, so
     * it closes on every exit path. The subscription is registered through addDisposable.
     */
    private void userFriendList() {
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
                    UserFriendListBean data = response.data;
                    if (data != null) {
                        List<UserFriendListBean.RecordsDTO> records = data.getRecords();
                        // A null or empty record list falls to the empty-state branch rather than
                        // showing an empty list.
                        if (records != null && records.size() > 0) {
                            mFlEmptyRoot.setVisibility(View.GONE);
                            mRvMyFriend.setVisibility(View.VISIBLE);
                            // Both lists are cleared before the refill, so a repeated load
                            // replaces rows instead of appending duplicates.
                            mStartFriendData.clear();
                            mData.clear();
                            for (UserFriendListBean.RecordsDTO recordsDTO : records) {
                                // Only an exact "1" makes a friend starred. With star values "1",
                                // "0" and null, the first goes to the starred list and the other
                                // two to the regular list.
                                if (!TextUtils.isEmpty(recordsDTO.getStar())) {
                                    if (recordsDTO.getStar().equals("1")) {
                                        mStartFriendData.add(recordsDTO);
                                    } else {
                                        mData.add(recordsDTO);
                                    }
                                } else {
                                    mData.add(recordsDTO);
                                }
                            }
                            myFriendAdapter.notifyDataSetChanged();
                            // The starred header and list are hidden together when no starred
                            // friend exists, and the starred adapter is refreshed only when it has
                            // rows.
                            if (mStartFriendData.size() <= 0) {
                                mRvStartFriend.setVisibility(View.GONE);
                                mClStarFriendRoot.setVisibility(View.GONE);
                            } else {
                                mRvStartFriend.setVisibility(View.VISIBLE);
                                mClStarFriendRoot.setVisibility(View.VISIBLE);
                                startFriendAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Without records the regular list is emptied and swapped for the
                            // empty view; the starred list and its section keep their current
                            // state.
                            mData.clear();
                            myFriendAdapter.notifyDataSetChanged();
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                            mRvMyFriend.setVisibility(View.GONE);
                        }
                    } else {
                        // A success code with no body is shown the same way as an empty friend
                        // list.
                        mFlEmptyRoot.setVisibility(View.VISIBLE);
                        mRvMyFriend.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows the empty view, the same as a friend list with no
                // records.
                mFlEmptyRoot.setVisibility(View.VISIBLE);
                mRvMyFriend.setVisibility(View.GONE);
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Called from onCreate before loadData and has no body, so both lists stay empty until the
     * friend request answers.
     */
    private void initData() {

    }
}

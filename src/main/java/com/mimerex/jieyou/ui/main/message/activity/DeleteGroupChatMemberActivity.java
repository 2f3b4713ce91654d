/*
 * Shows the members of a group passed in the "getGroupByIdBean" intent extra and lets the user
 * tick members to remove. Ticked members are kept in a map keyed by user id. The Complete button's
 * selected state follows whether that map is empty, and that state also gates submission. On a
 * successful removal request an AddGroupMemberEvent is posted and the screen closes. Typing in the
 * search box scrolls to the first matching nickname without filtering the list.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiRemoveGrougMemberber;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetGroupByIdBean;
import com.mimerex.jieyou.model.event.AddGroupMemberEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.message.adapter.DeleteGroupChatMemberAdapter;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class DeleteGroupChatMemberActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private ConstraintLayout mClSearchRoot;
    private View mViewSearchBg;
    private EditText mEtSearch;
    private ImageView mIvGroupChat;
    private RecyclerView mRvMyFriend;
    private FrameLayout mFlEmptyRoot;
    private Button mBtnComplete;
    private DeleteGroupChatMemberAdapter myFriendAdapter;
    private List<GetGroupByIdBean.UserEntityListDTO> mData;//所有成员
    private GetGroupByIdBean getGroupByIdBean;

    /**
     * 集合里面删除项的map
     */
    private Map<String, GetGroupByIdBean.UserEntityListDTO> addGroupChatFriendMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_group_chat_member);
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
        mIvGroupChat = (ImageView) findViewById(R.id.iv_group_chat);
        mRvMyFriend = (RecyclerView) findViewById(R.id.rv_my_friend);
        mFlEmptyRoot = (FrameLayout) findViewById(R.id.fl_empty_root);
        mBtnComplete = (Button) findViewById(R.id.btn_complete);
    }

    private void initView() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The extra is read without a type check; anything other than a GetGroupByIdBean
                // under this key makes the cast throw.
                getGroupByIdBean = (GetGroupByIdBean) bundle.getSerializable("getGroupByIdBean");
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL,
                false);

        mRvMyFriend.setLayoutManager(layoutManager);
        myFriendAdapter = new DeleteGroupChatMemberAdapter(mContext);
        mData = new ArrayList<>();
        // The group bean is used here without a null check, so the extra must be present or
        // onCreate throws.
        List<GetGroupByIdBean.UserEntityListDTO> userEntityList = getGroupByIdBean.getUserEntityList();
        // Members are copied into mData, and the adapter is given mData, so selection positions
        // from the adapter index this copy.
        mData.addAll(userEntityList);
        myFriendAdapter.setData(mData);
        mRvMyFriend.setAdapter(myFriendAdapter);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        myFriendAdapter.setOnAdapterItemClickListener(new DeleteGroupChatMemberAdapter.OnSelectContactsListener() {

            @Override
            public void select(int position, boolean selected) {
                // The position from the adapter is used directly as an index into mData.
                GetGroupByIdBean.UserEntityListDTO userEntityListDTO = mData.get(position);
                if (selected) {
                    addGroupChatFriendMap.put(userEntityListDTO.getUserId(), userEntityListDTO);
                } else {
                    if (addGroupChatFriendMap.containsKey(userEntityListDTO.getUserId())) {
                        addGroupChatFriendMap.remove(userEntityListDTO.getUserId());
                    }
                }
                // The button's selected state is the single flag the Complete handler checks
                // before sending anything.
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
                // An unselected button means nothing is ticked, so the tap is ignored rather than
                // sending an empty id list.
                if (!mBtnComplete.isSelected()){
                    return;
                }
                if (getGroupByIdBean == null) {
                    ToastAlone.showToast(mContext, "数据错误");
                    return;
                }
                addGroupMember();
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchWord = s.toString();
                if (!TextUtils.isEmpty(searchWord)) {
                    if (mData.size() > 0) {
                        // Scrolls to the first member whose nickname contains the search word,
                        // otherwise nothing happens; the list itself is never filtered.
                        for (int i = 0; i < mData.size(); i++) {
                            String title = mData.get(i).getNickName();
                            // The match is a case-sensitive substring test, and a member with a
                            // null nickname would throw here.
                            if (title.contains(searchWord)) {
                                mRvMyFriend.smoothScrollToPosition(i);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 移除选中的群成员
     */
    private void addGroupMember() {
        // Builds the id list from the ticked members in HashMap key order, so the order of ids is
        // unspecified.
        List<String> userIds = new ArrayList<>();
        Set<String> keys = addGroupChatFriendMap.keySet();
        for (String key : keys) {
            GetGroupByIdBean.UserEntityListDTO userEntityListDTO = addGroupChatFriendMap.get(key);
            userIds.add(userEntityListDTO.getUserId());
        }
        HttpParams httpParams = new HttpParams();
        // List.toString gives "[12, 34]"; stripping the brackets leaves "12, 34". Ids are
        // therefore sent separated by a comma and a space.
        httpParams.put("userIds", userIds.toString().replace("[", "").replace("]", ""), new boolean[0]);
        httpParams.put("groupId", getGroupByIdBean.getId(), new boolean[0]);
        httpParams.put("masterUserId", getGroupByIdBean.getMasterUserId(), new boolean[0]);

        // onError and non-1 codes are silent: the screen stays open and the ticked members remain
        // selected.
        ApiRemoveGrougMemberber.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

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
                            // The event is posted before finish so that screens showing the group
                            // can reload the member list.
                            EventBus.getDefault().post(new AddGroupMemberEvent());
                            finish();
                        }
                    }
                });
    }

    private void initData() {
    }

    private void loadData() {

    }
}

/*
 * Shows every member of a group chat in a five-column grid and lets the user jump to a member by
 * nickname. The member list arrives as a serializable Bundle extra and is copied once into mData.
 * The adapter displays that copy, the title counts it, and both the click handler and the search
 * scan index into it. Tapping a member opens UserInfoActivity with that member's userId.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.apibean.GetGroupByIdBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.message.adapter.GroupMemberAdapter;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AllGroupChatMemberActivity extends BaseActivity {

    private TextView mTvTitle;
    private View mViewTitleLine;
    private EditText mEtSearch;
    private RecyclerView mRvGroupChatMember;
    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewSearchBg;
    private ConstraintLayout mClSearchRoot;

    private GroupMemberAdapter groupMemberAdapter;
    /**
     * Member list as received from the launching intent; it is read only while building mData.
     */
    private List<GetGroupByIdBean.UserEntityListDTO> userEntityList;
    /**
     * Copy backing the adapter; positions from the grid and from the search loop both refer to
     * this list.
     */
    private List<GetGroupByIdBean.UserEntityListDTO> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_group_member);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mFlBack = (FrameLayout) findViewById(R.id.fl_back);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mClSearchRoot = (ConstraintLayout) findViewById(R.id.cl_search_root);
        mViewSearchBg = findViewById(R.id.view_search_bg);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mRvGroupChatMember = (RecyclerView) findViewById(R.id.rv_group_chat_member);
    }

    private void initView() {
        if (this.getIntent() != null) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                // Callers must put the list under the key "userEntityList"; without it
                // userEntityList stays null and the addAll below fails.
                userEntityList = (List<GetGroupByIdBean.UserEntityListDTO>) bundle.getSerializable("userEntityList");
            }
        }

        // Five members per row, so a search hit at index 7 lands in the second row, third column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 5);
        mRvGroupChatMember.setLayoutManager(gridLayoutManager);
        groupMemberAdapter = new GroupMemberAdapter(mContext);
        mData = new ArrayList<>();
        mData.addAll(userEntityList);
        groupMemberAdapter.setData(mData);
        mRvGroupChatMember.setAdapter(groupMemberAdapter);

        // The title shows the member count, formatted from mData's size as a string; a list of 12
        // members fills the format's placeholder with "12".
        mTvTitle.setText(String.format(getString(R.string.group_chat_member), String.valueOf(mData.size())));
    }

    private void initListener() {
        groupMemberAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder parent, View v, int position) {
                Bundle bundle = new Bundle();
                // position comes from the adapter, which was given mData, so the same index picks
                // the tapped member here.
                bundle.putString("userId", mData.get(position).getUserId());
                gotoActivity(UserInfoActivity.class, bundle);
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
                // Search checks each member's nickname for the typed text, as a substring and
                // case-sensitive, and scrolls to the first member that matches; the list
                // itself is never filtered.
                String editable = s.toString();
                // Clearing the field leaves the scroll position as it is.
                if (!TextUtils.isEmpty(editable)) {
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).getNickName().contains(editable)) {
                            // Only the first match is used, and break stops the scan before any
                            // later match. For example, with nicknames "Bob", "Dana", "Ann",
                            // typing "an" scrolls to index 1.
                            mRvGroupChatMember.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    private void initData() {

    }

    private void loadData() {

    }


}

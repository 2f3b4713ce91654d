/*
 * Lists the groups the current user belongs to and opens one on tap. loadData requests the groups,
 * the response replaces the contents of mData, and the adapter is notified. The empty view follows
 * whether mData has rows. A tap first refreshes the Rong group cache with the group's name and
 * avatar URL, then starts that group's conversation.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiGetGroupByUserId;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetGroupByUserIdBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.message.adapter.GroupChatAdapter;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群聊（选择一个群）
 * Lists the groups the current user belongs to (ApiGetGroupByUserId); a tap opens that group chat.
 */
public class GroupChatListActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mViewTitleLine;
    private RecyclerView mRvGroupChat;
    private FrameLayout mFlEmptyRoot;

    private GroupChatAdapter groupChatAdapter;
    /**
     * Shared with the adapter, so it is changed in place.
     */
    private List<GetGroupByUserIdBean> mData;

    /**
     * initView must run before initListener, because the click listener is set on the adapter that
     * initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_chat_list);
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
        mRvGroupChat = findViewById(R.id.rv_group_chat);
        mFlEmptyRoot = findViewById(R.id.fl_empty_root);
    }

    private void initView() {
        // Rows are stacked vertically and are not reversed.
        mRvGroupChat.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        groupChatAdapter = new GroupChatAdapter(mContext);
        mData = new ArrayList<>();
        groupChatAdapter.setData(mData);
        mRvGroupChat.setAdapter(groupChatAdapter);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        groupChatAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // Positions outside mData are ignored, so a stale index cannot throw.
                if (position < 0 || position >= mData.size()) {
                    return;
                }
                GetGroupByUserIdBean group = mData.get(position);
                // The chat shows the group's name and avatar from the Rong cache.
                RongIM.getInstance().refreshGroupInfoCache(new Group(group.getId(), group.getGroupName(),
                        Uri.parse(PathMangerUtils.getGroupChatUrl(group.getId()))));
                // Runs after the cache refresh, so the cache entry already exists when the chat
                // opens.
                RongIM.getInstance().startGroupChat(mContext, group.getId(), group.getGroupName());
            }
        });
    }

    private void initData() {

    }

    private void loadData() {
        getGroupByUserId();
    }

    /**
     * 我所在的群
     */
    private void getGroupByUserId() {
        // This screen sends no parameters of its own.
        ApiGetGroupByUserId.create().start(new BaseApi.ApiObserver<List<GetGroupByUserIdBean>>() {
            @Override
            public void onAccept(Disposable disposable) {
                showProgressDialog();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<List<GetGroupByUserIdBean>> response) {
                dismissProgressDialog();
                if (response.code == 1) {
                    // Clearing before adding replaces the rows rather than appending. For example,
                    // a reload that returns 2 groups after 5 leaves exactly 2 rows; a null data
                    // field leaves none.
                    mData.clear();
                    if (response.data != null) {
                        mData.addAll(response.data);
                    }
                    groupChatAdapter.notifyDataSetChanged();
                } else {
                    // A failure code keeps the previous rows.
                    ToastAlone.showToast(mContext, response.msg);
                }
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
        mRvGroupChat.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}

/*
 * Shows the current user's blacklist as a paged list and lets them take users off it. onCreate
 * finds the views, builds the adapter over mData, attaches listeners, then loads the first page
 * through userBlacklist(true). A pull-to-refresh resets pageNumber to 0 and replaces mData;
 * load-more increments pageNumber and appends to it. Tapping a row's remove control calls the
 * server, and on success the row is dropped by user id and the user is also removed from the
 * RongIM client blacklist. mData is the one list the adapter reads, so every change edits it in
 * place and is followed by an adapter notify call.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiRemoveBlacklist;
import com.mimerex.jieyou.api.request.ApiUserBlacklist;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.UserBlacklistBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.mine.adapter.MyBlacklistAdapter;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.disposables.Disposable;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 黑名单
 */
public class MyBlacklistActivity extends BaseActivity {
    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private SmartRefreshLayout mRlRefreshLayout;
    private RecyclerView mRvMyBlacklist;
    private MyBlacklistAdapter myBlacklistAdapter;
    private TextView mTvTitle;

    /**
     * Handed to the adapter once in initView and never reassigned; the code only clears, appends
     * and removes on this same list, then notifies the adapter.
     */
    private List<UserBlacklistBean.RecordsDTO> mData;
    private FrameLayout mFlEmptyRoot;
    /**
     * Page index sent as "pageNumber": set to 0 for a refresh, raised before a load-more, lowered
     * again if that load fails, and replaced by the server's current page after any successful
     * reply.
     */
    private int pageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the views must be found before initView uses the RecyclerView,
        // and initView must create the adapter before initListener sets a listener on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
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
        mRlRefreshLayout = (SmartRefreshLayout) findViewById(R.id.rl_refresh_layout);
        mRvMyBlacklist = (RecyclerView) findViewById(R.id.rv_my_blacklist);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mFlEmptyRoot = (FrameLayout) findViewById(R.id.fl_empty_root);
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRvMyBlacklist.setLayoutManager(linearLayoutManager);
        myBlacklistAdapter = new MyBlacklistAdapter(mContext);
        mData = new ArrayList<>();
        myBlacklistAdapter.setData(mData);
        mRvMyBlacklist.setAdapter(myBlacklistAdapter);

    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        myBlacklistAdapter.setOnRemoveBlacklistListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // The position comes from the adapter and is used now to pick the user; the row is
                // looked up again by user id when the server confirms.
                removeBlacklist(mData.get(position).getUserId(), position);
            }
        });

        mRlRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request so the next page is asked for; onError takes it back
                // down if the load fails.
                pageNumber++;
                userBlacklist(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNumber = 0;
                userBlacklist(true);
            }
        });
    }

    private void initData() {

    }

    private void loadData() {
        pageNumber = 0;
        userBlacklist(true);
    }

    /**
     * isResh true replaces the whole list with the reply; false appends the reply after the rows
     * already shown.
     */
    private void userBlacklist(boolean isResh) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", AppConfig.currentUserId);
        httpParams.put("pageNumber", pageNumber);
        // Ten rows per page; the server's own size value, not this one, is used to decide whether
        // more pages remain.
        httpParams.put("size", 10);
        ApiUserBlacklist.create().addParams(httpParams).start(new BaseApi.ApiObserver<UserBlacklistBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is handed to BaseActivity's addDisposable.
                addDisposable(d);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable throwable) {
                // A refresh failure swaps the whole list for the empty view; a load-more failure
                // keeps the rows shown and restores the page so it can be retried.
                if (isResh) {
                    mRlRefreshLayout.finishRefresh(false);
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                    mRlRefreshLayout.setVisibility(View.GONE);
                } else {
                    pageNumber--;
                    mRlRefreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<UserBlacklistBean> response) {
                // The refresh or load-more indicator is stopped before the response code is
                // checked, so it also stops on a failing code.
                if (isResh) {

                    mRlRefreshLayout.finishRefresh();
                } else {
                    mRlRefreshLayout.finishLoadMore();
                }
                if (response.code == 1) {
                    // Example: current 2, size 10, total 25 gives 20 < 25, so load-more stays on;
                    // current 3 gives 30 >= 25, so it is turned off.
                    pageNumber = response.data.getCurrent();
                    int size = response.data.getSize();
                    int total = response.data.getTotal();
                    if (pageNumber * size >= total) {
                        //数据加载完毕
                        mRlRefreshLayout.setEnableLoadMore(false);
                    } else {
                        mRlRefreshLayout.setEnableLoadMore(true);

                    }
                    List<UserBlacklistBean.RecordsDTO> records = response.data.getRecords();
                    if (records != null && records.size() > 0) {
                        // Null entries are dropped before the rows reach the adapter. If every
                        // entry was null, an empty list is added and the empty view is not shown.
                        Iterator<UserBlacklistBean.RecordsDTO> iterator = records.iterator();
                        while (iterator.hasNext()) {
                            UserBlacklistBean.RecordsDTO listBean = iterator.next();
                            if (listBean == null)
                                iterator.remove();
                        }
                        if (isResh) {
                            mData.clear();
                            mData.addAll(records);
                            myBlacklistAdapter.notifyDataSetChanged();
                        } else {
                            mData.addAll(records);
                            // New rows start at the old end of the list: with 10 rows and 7 new,
                            // the size is 17 and the insert range starts at 17 - 7 = 10, covering
                            // 7 rows.
                            myBlacklistAdapter.notifyItemRangeInserted(mData.size() - records.size(), records.size());
                        }
                    } else {
                        // An empty page during load-more changes nothing, so the rows already
                        // loaded stay on screen.
                        if (isResh) {
                            mData.clear();
                            myBlacklistAdapter.notifyDataSetChanged();
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                            mRlRefreshLayout.setVisibility(View.GONE);
                        }
                    }


                } else {
                    // A non-success code hides the list behind the empty view, even on a load-more
                    // that already has rows.
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                    mRlRefreshLayout.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Asks the server to unblock blackUserId, and only after a success code updates the list and
     * the local IM blacklist. A failed request leaves the row in place.
     */
    private void removeBlacklist(String blackUserId, int position) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", AppConfig.currentUserId);
        httpParams.put("blackUserId", blackUserId);
        ApiRemoveBlacklist.create().addParams(httpParams).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1) {

                    // Finds the row by user id now, so changes to the list before the reply
                    // arrives do not remove a different row.
                    int index = -1;
                    // A linear search by user id. If a refresh has already dropped the user, index
                    // stays -1 and no row is removed.
                    for (int i = 0; i < mData.size(); i++) {
                        if (TextUtils.equals(blackUserId, mData.get(i).getUserId())) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        mData.remove(index);
                        myBlacklistAdapter.notifyItemRemoved(index);
                    }
                    // Once the last row is gone the empty view replaces the list; otherwise the
                    // list is made visible again.
                    if(mData.size()==0){
                        mFlEmptyRoot.setVisibility(View.VISIBLE);
                        mRlRefreshLayout.setVisibility(View.GONE);
                    }else {
                        mFlEmptyRoot.setVisibility(View.GONE);
                        mRlRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    // 移除已经存在于黑名单中的某用户。
                    RongIMClient.getInstance().removeFromBlacklist(blackUserId, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }

            }
        });

    }
}

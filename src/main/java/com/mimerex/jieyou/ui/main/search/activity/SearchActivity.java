/*
 * Runs a keyword search over posts of one of two kinds, chosen by the "from" intent extra. "1"
 * labels the two tabs supply and demand, and "2" labels them car and goods. The search box's
 * editor action, both tab clicks, pull-to-refresh and load-more each turn the selected tab into a
 * blogType code and call search, which sends a paged request. Its callbacks stop the matching
 * spinner, record the server's page, decide whether more can load, and either fill or extend mData
 * or show the empty view. mData is the one list the click handlers index by position, and
 * currentPage is shared by the refresh, load-more and response paths.
 */
package com.mimerex.jieyou.ui.main.search.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiFindBlogsByTypeAndKey;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserBlogsBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.mine.activity.UserOilGroupActivity;
import com.mimerex.jieyou.ui.main.search.adapter.SearchAdapter;
import com.mimerex.jieyou.ui.main.supply_and_demand.activity.SupplyAndDemandDetailsActivity;
import com.mimerex.jieyou.ui.mine.LoginActivity;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.OnMessageIconClickListener;
import com.mimerex.jieyou.weiget.SelectTextView;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvCancel;
    private EditText mEtSearch;
    private View mViewLine;
    private FrameLayout mFlTabRoot;
    private LinearLayout mLlTabSearch;
    private SelectTextView mStTabSupply;
    private SelectTextView mStTabDemand;
    private FrameLayout mFrSearchRoot;
    private SmartRefreshLayout mRlRefreshLayout;
    private RecyclerView mRvSearch;

    /**
     * Read once in initView from the intent extras. Any value other than "1" or "2" leaves the
     * layout's tab text and makes every computed blogType the empty string.
     */
    private String from;//1-供需；2-找车找货

    //搜索框
    private String key;
    /**
     * Shown in place of mFrSearchRoot when a search fails, returns no data object, or returns no
     * rows.
     */
    private FrameLayout mFlEmptyRoot;

    //page
    private int currentPage;


    /**
     * The list handed to the adapter in initView; after that it is only cleared and appended in
     * place. The three click listeners index it by adapter position, so its order must match the
     * rows.
     */
    private List<GetUserBlogsBean.BlogCommentsBean> mData;
    private SearchAdapter searchAdapter;

    private BaseFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // findView must run first because initView and initListener use the views. initView must
        // precede initListener because it creates searchAdapter, which the listeners are attached
        // to.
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
        mFlTabRoot = findViewById(R.id.fl_tab_root);
        mLlTabSearch = findViewById(R.id.ll_tab_search);
        mStTabSupply = findViewById(R.id.st_tab_supply);
        mStTabDemand = findViewById(R.id.st_tab_demand);
        mFrSearchRoot = findViewById(R.id.fr_search_root);
        mRlRefreshLayout = findViewById(R.id.rl_refresh_layout);
        mRvSearch = findViewById(R.id.rv_search);
        mFlEmptyRoot = findViewById(R.id.fl_empty_root);
    }

    private void initView() {

        // getExtras() and the "from" string must both be present. A null from makes the equals
        // calls here and in every listener throw NullPointerException.
        from = getIntent().getExtras().getString("from");
        //供需
        if (from.equals("1")) {
            mStTabSupply.setText(getString(R.string.supply));
            mStTabDemand.setText(getString(R.string.demand));
        } else if (from.equals("2")) {
            mStTabSupply.setText(getString(R.string.looking_for_car));
            mStTabDemand.setText(getString(R.string.looking_for_goods));
        }
        // The supply tab starts selected. color_333333 marks the selected tab and color_666666 the
        // other, the same pairing the two tab click handlers apply.
        mStTabSupply.setTextColor(getResources().getColor(R.color.color_333333));
        mStTabDemand.setTextColor(getResources().getColor(R.color.color_666666));
        mStTabSupply.setSelected(true);
        mStTabDemand.setSelected(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRvSearch.setLayoutManager(layoutManager);
        searchAdapter = new SearchAdapter(mContext);
        mData = new ArrayList<>();
        searchAdapter.setData(mData);
        mRvSearch.setAdapter(searchAdapter);
    }


    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ///返回
                finish();
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This fires for any editor action, not only a search key, and stores the trimmed
                // text in the key field. An empty string is still sent as a search.
                key = v.getText().toString().trim();
                String blogType = "";
                // Mapping: from "1" gives "1" for the supply tab and "2" for demand, while from
                // "2" gives "3" and "4". Example: from "2" with the demand tab selected sends
                // blogType "4".
                if (from.equals("1")) {//1-供需；2-找车找货
                    blogType = mStTabSupply.isSelected() ? "1" : "2";
                } else if (from.equals("2")) {
                    blogType = mStTabSupply.isSelected() ? "3" : "4";
                }
                search(true, blogType, key);
                // Returning false leaves the action unconsumed, so the system's default handling
                // of it still runs.
                return false;
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mStTabSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStTabSupply.setTextColor(getResources().getColor(R.color.color_333333));
                mStTabDemand.setTextColor(getResources().getColor(R.color.color_666666));
                mStTabSupply.setSelected(true);
                mStTabDemand.setSelected(false);
                // The box is read afresh rather than through the key field, so text typed but not
                // yet submitted is searched on a tab switch. With an empty box only the tab
                // styling changes.
                String key = mEtSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    String blogType = "";
                    if (from.equals("1")) {//1-供需；2-找车找货
                        // The supply tab was just selected above, so this branch always yields "1"
                        // or "3".
                        blogType = mStTabSupply.isSelected() ? "1" : "2";
                    } else if (from.equals("2")) {
                        blogType = mStTabSupply.isSelected() ? "3" : "4";
                    }
                    search(true, blogType, key);
                }
            }
        });

        mStTabDemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStTabDemand.setTextColor(getResources().getColor(R.color.color_333333));
                mStTabSupply.setTextColor(getResources().getColor(R.color.color_666666));
                mStTabDemand.setSelected(true);
                mStTabSupply.setSelected(false);
                String key = mEtSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    String blogType = "";
                    if (from.equals("1")) {//1-供需；2-找车找货
                        // The demand tab was just selected, so mStTabSupply is unselected here and
                        // this always yields "2" or "4".
                        blogType = mStTabSupply.isSelected() ? "1" : "2";
                    } else if (from.equals("2")) {
                        blogType = mStTabSupply.isSelected() ? "3" : "4";
                    }
                    search(true, blogType, key);
                }
            }
        });

        mRlRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // An empty box stops the load-more spinner without sending a request and without
                // touching currentPage.
                String key = mEtSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    String blogType = "";
                    if (from.equals("1")) {//1-供需；2-找车找货
                        blogType = mStTabSupply.isSelected() ? "1" : "2";
                    } else if (from.equals("2")) {
                        blogType = mStTabSupply.isSelected() ? "3" : "4";
                    }
                    // Asks for the page after the one the server last reported, appending rather
                    // than replacing.
                    currentPage++;
                    search(false, blogType, key);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The page is reset here as well as inside search. With an empty box nothing is
                // requested and the spinner simply stops.
                currentPage = 0;
                String key = mEtSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    String blogType = "";
                    if (from.equals("1")) {//1-供需；2-找车找货
                        blogType = mStTabSupply.isSelected() ? "1" : "2";
                    } else if (from.equals("2")) {
                        blogType = mStTabSupply.isSelected() ? "3" : "4";
                    }
                    search(true, blogType, key);
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });

        searchAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View v, int position) {
                Bundle bundle = new Bundle();
                // The detail screen receives the post's id and its numeric type, read from the row
                // at this position in mData.
                bundle.putString("blogId", mData.get(position).getBlogEntity().getBlogId());
                bundle.putInt("blogType", mData.get(position).getBlogEntity().getBlogType());
                gotoActivity(SupplyAndDemandDetailsActivity.class, bundle);
            }
        });

        searchAdapter.setOnMessageIconClickListener(new OnMessageIconClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View v, int position) {
                // Chat needs a logged-in user; otherwise the login screen opens and no
                // conversation starts.
                if (!App.isLogin()) {
                    gotoActivity(LoginActivity.class);
                } else {
                    //与发布者交流，弹出对话交流窗口
                    GetUserBlogsBean.BlogCommentsBean mSearchBean = mData.get(position);
                    Conversation.ConversationType customer = Conversation.ConversationType.PRIVATE;//单聊
                    String customerID = mSearchBean.getUserEntity().getUserId();
                    String customerName = mSearchBean.getUserEntity().getNickName();// 自定义用户信息
                    // The avatar URL is built from the poster's user id and update time.
                    // getUserEntity() must be non-null here, because these reads have no guard.
                    UserInfo userInfo = new UserInfo(mSearchBean.getUserEntity().getUserId(), mSearchBean.getUserEntity().getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(mData.get(position).getUserEntity().getUserId(), mData.get(position).getUserEntity().getUpdateTime())));
                    // 设置对方信息到本地数据库中，以便在聊天页面获取需要的参数
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    // 执行聊天接口
                    // targetId：对方的 id；title：聊天的标题
                    RongIM.getInstance().startConversation(mContext, customer, customerID, customerName, null);
                }
            }
        });
        searchAdapter.setOnGotoUserOilClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View v, int position) {
                Bundle bundle = new Bundle();
                // Each field is read in its own try, so a null user entity or a bad position drops
                // only that key from the bundle. The user page opens in every case, possibly with
                // some extras missing.
                try {
                    bundle.putString("userId", mData.get(position).getUserEntity().getUserId());//用户id
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bundle.putString("updateTime", mData.get(position).getUserEntity().getUpdateTime());//修改时间：用拼接头像
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bundle.putString("nickName", mData.get(position).getUserEntity().getNickName());//用户昵称
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bundle.putString("signature", mData.get(position).getUserEntity().getSignature());//个性签名
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gotoActivity(UserOilGroupActivity.class, bundle);
            }
        });
    }

    // 按类型和关键字搜索，每页10条；isRefresh 为 true 时替换列表，否则追加
    private void search(boolean isRefresh, String blogType, String key) {
        // A refresh restarts from page 0 whichever caller asked for it, so callers need not reset
        // the page first.
        if (isRefresh) {
            currentPage = 0;
        }
        HttpParams params = new HttpParams();
        params.put("blogType", blogType);
        params.put("key", key);
        // The request sends the stored page as-is; the server's answer then sets currentPage.
        params.put("pageNumber", currentPage);
        // The page size is fixed at 10 and sent as a string, while pageNumber goes as an int.
        params.put("size", "10");
        ApiFindBlogsByTypeAndKey.create().addParams(params).start(new BaseApi.ApiObserver<GetUserBlogsBean>() {
            @Override
            public void onError(Throwable e) {
                // Errors stop the matching spinner. A failed refresh shows the empty view; a failed
                // load-more keeps the rows shown and steps the page back.
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh();
                    mFrSearchRoot.setVisibility(View.GONE);
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                } else {
                    mRlRefreshLayout.finishLoadMore();
                    currentPage--;
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onAccept(Disposable disposable) {
            }

            @Override
            public void onNext(BaseResponse<GetUserBlogsBean> response) {
                // The spinner is stopped before the data checks, so it clears even when data is
                // null or the page is empty.
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh();
                } else {
                    mRlRefreshLayout.finishLoadMore();
                }
                if (response.data != null) {
                    //当前页
                    currentPage = response.data.getCurrentPage();
                    // Once currentPage is overwritten with the server's page, the increment made
                    // in onLoadMore no longer counts; the end-of-data test and the next load-more
                    // both start from the reported value.
                    int size = response.data.getSize();//每页数量
                    int total = response.data.getTotal();//数据总数：用来计算是否还能加载更多
                    // Worked example: page 2, size 10 and total 20 give 20 >= 20, so load-more is
                    // switched off; with total 25 it stays on. A total of 0 disables it at once.
                    if (currentPage * size >= total) {//没有更多数据了
                        mRlRefreshLayout.setEnableLoadMore(false);
                    } else {//还有更多数据
                        mRlRefreshLayout.setEnableLoadMore(true);
                    }

                    List<GetUserBlogsBean.BlogCommentsBean> blogComments = response.data.getBlogComments();
                    // A null list and an empty list both take the else branch below.
                    if (blogComments != null && blogComments.size() > 0) {
                        mFrSearchRoot.setVisibility(View.VISIBLE);
                        mFlEmptyRoot.setVisibility(View.GONE);

                        if (isRefresh) {
                            //刷新
                            mData.clear();
                            mData.addAll(blogComments);
                            // key here is search's own parameter, which shadows the field, so the
                            // adapter receives the query this request was made with.
                            searchAdapter.setSearchKey(key);
                            searchAdapter.notifyDataSetChanged();
                        } else {
                            //加载更多
                            mData.addAll(blogComments);
                            // The inserted range starts at the old row count. With 10 rows shown
                            // and 10 new ones, the size becomes 20, so the start is 10 and the
                            // count 10.
                            searchAdapter.notifyItemRangeInserted(mData.size() - blogComments.size(), blogComments.size());
                        }
                    } else {
                        // An empty page shows the empty view whether refreshing or loading more.
                        // Only a refresh also clears mData, so after a load-more the earlier rows
                        // stay in the list behind the empty view.
                        if (isRefresh) {
                            mData.clear();
                            searchAdapter.setSearchKey(key);
                            searchAdapter.notifyDataSetChanged();
                        }
                        mFrSearchRoot.setVisibility(View.GONE);
                        mFlEmptyRoot.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no data object, the list, the page and the load-more setting are left
                    // as they were; only the views switch to the empty state.
                    mFrSearchRoot.setVisibility(View.GONE);
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initData() {

    }

    private void loadData() {

    }
}

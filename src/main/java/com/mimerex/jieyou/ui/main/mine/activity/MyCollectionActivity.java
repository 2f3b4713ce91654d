/*
 * Shows the current user's favorited blogs as a paged list of ten rows, with pull-to-refresh and
 * load-more. onCreate builds the adapter over mData and loads page 0 through
 * myFavoriteBlogs(true); refresh resets currentPage and replaces mData, while load-more raises it
 * and appends. Tapping a row opens SupplyAndDemandDetailsActivity for that blog, and tapping its
 * user part opens UserOilGroupActivity with the poster's details. When a CollectEvent or
 * FireBlogEvent is delivered, the list is reloaded from page 0.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiMyFavoriteBlogs;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserBlogsBean;
import com.mimerex.jieyou.model.event.CollectEvent;
import com.mimerex.jieyou.model.event.FireBlogEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.mine.adapter.MyCollectionAdapter;
import com.mimerex.jieyou.ui.main.supply_and_demand.activity.SupplyAndDemandDetailsActivity;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity {
    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private SmartRefreshLayout mRlRefreshLayout;
    private RecyclerView mRvMyCollect;
    private MyCollectionAdapter myCollectionAdapter;
    /**
     * The adapter's own list; the code keeps editing this one instance and then notifies the
     * adapter.
     */
    private List<GetUserBlogsBean.BlogCommentsBean> mData;
    /**
     * Page index sent as "pageNumber". It is reset on refresh, raised before load-more, lowered if
     * that load fails, and replaced by the server's current page after a reply.
     */
    private int currentPage;
    private FrameLayout mFlEmptyRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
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
        mRvMyCollect = (RecyclerView) findViewById(R.id.rv_my_collect);
        mFlEmptyRoot = (FrameLayout) findViewById(R.id.fl_empty_root);
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRvMyCollect.setLayoutManager(linearLayoutManager);
        myCollectionAdapter = new MyCollectionAdapter(mContext);
        mData = new ArrayList<>();
        myCollectionAdapter.setData(mData);
        mRvMyCollect.setAdapter(myCollectionAdapter);


    }

    private void initData() {

    }

    private void loadData() {
        currentPage = 0;
        myFavoriteBlogs(true);


    }

    /**
     * Page number and size are sent as strings. isResh true replaces the list, and false appends
     * to it.
     */
    public void myFavoriteBlogs(boolean isResh) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("pageNumber", String.valueOf(currentPage));
        httpParams.put("size", "10");
        ApiMyFavoriteBlogs.create().addParams(httpParams).start(new BaseApi.ApiObserver<GetUserBlogsBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed load-more restores the page so it can be retried, and a failed refresh
                // keeps the old rows.
                if (isResh) {
                    mRlRefreshLayout.finishRefresh(false);
                } else {
                    currentPage--;
                    mRlRefreshLayout.finishLoadMore(false);
                }
                // The empty view replaces the list only when no rows are held at all.
                if (mData.isEmpty()) {
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                    mRlRefreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNext(BaseResponse<GetUserBlogsBean> response) {
                if (isResh) {
                    mRlRefreshLayout.finishRefresh();
                } else {
                    mRlRefreshLayout.finishLoadMore();
                }
                // Success is judged by whether data is present, not by the response code.
                if (response.data != null) {
                    currentPage = response.data.getCurrentPage();
                    int size = response.data.getSize();
                    int total = response.data.getTotal();

                    // Example: currentPage 1, size 10, total 10 gives 10 >= 10, so load-more is
                    // turned off.
                    if (currentPage * size >= total) {
                        //数据加载完毕
                        mRlRefreshLayout.setEnableLoadMore(false);
                    } else {
                        mRlRefreshLayout.setEnableLoadMore(true);

                    }

                    List<GetUserBlogsBean.BlogCommentsBean> blogComments = response.data.getBlogComments();
                    if (blogComments != null && blogComments.size() > 0) {
                        // The list is shown again here, undoing an empty view left by an earlier
                        // empty result or error.
                        mFlEmptyRoot.setVisibility(View.GONE);
                        mRlRefreshLayout.setVisibility(View.VISIBLE);
                        if (isResh) {
                            mData.clear();
                            mData.addAll(blogComments);
                            myCollectionAdapter.notifyDataSetChanged();
                        } else {
                            mData.addAll(blogComments);
                            // With 20 rows held and 10 new, the insert range starts at 30 - 10 =
                            // 20 and covers 10 rows.
                            myCollectionAdapter.notifyItemRangeInserted(mData.size() - blogComments.size(), blogComments.size());
                        }
                    } else {
                        // An empty page during load-more leaves the loaded rows and the view state
                        // as they are.
                        if (isResh) {
                            mData.clear();
                            myCollectionAdapter.notifyDataSetChanged();
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                            mRlRefreshLayout.setVisibility(View.GONE);
                        }
                    }


                } else {
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                    mRlRefreshLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRlRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                currentPage++;
                myFavoriteBlogs(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 0;
                myFavoriteBlogs(true);
            }
        });

        myCollectionAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                // Both extras come from the clicked row's blog entity.
                bundle.putString("blogId", mData.get(position).getBlogEntity().getBlogId());
                bundle.putInt("blogType", mData.get(position).getBlogEntity().getBlogType());
                gotoActivity(SupplyAndDemandDetailsActivity.class, bundle);
            }
        });

        myCollectionAdapter.setOnGotoUserOilClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                // Each field is read in its own try, so if the user entity or one getter throws,
                // only that key is left out and the screen still opens.
                try {
                    bundle.putString("userId", mData.get(position).getUserEntity().getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bundle.putString("updateTime", mData.get(position).getUserEntity().getUpdateTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bundle.putString("nickName", mData.get(position).getUserEntity().getNickName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bundle.putString("signature", mData.get(position).getUserEntity().getSignature());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gotoActivity(UserOilGroupActivity.class, bundle);
            }
        });
    }


    /**
     * Reloads from page 0 as a refresh, replacing mData on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectEvent collectEvent) {
        // 接收到分发的事件
        loadData();
    }


    /**
     * Handled the same way as CollectEvent: the list is reloaded from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FireBlogEvent fireB) {
        // 接收到分发的事件
        loadData();
    }

}

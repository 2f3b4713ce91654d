/*
 * Shows a paged, pull-to-refresh list of supply posts with an image banner of ads above it, and an
 * empty view that replaces the list when nothing comes back. onCreateView inflates the layout once
 * and then runs findView, initView, initListener and loadData in that order. Each load picks one
 * of two requests by whether a supply area code is stored: the unfiltered supply query or the
 * query filtered by sending area. Both requests handle their response the same way. They update
 * the shared currentPage, toggle load-more, replace or append rows in mData, and refill adsList
 * for the banner. Row taps open a detail page, a private chat or the poster's oil group page. Two
 * subscribed blog events reload from the first page.
 */
package com.mimerex.jieyou.ui.main.supply_and_demand.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiFindBlogsByType;
import com.mimerex.jieyou.api.request.ApiFindSupplyBlogsByCondition;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.api.utils.JsonUtils;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.FindBlogByTypeBean;
import com.mimerex.jieyou.model.databean.AdMediaJsonBean;
import com.mimerex.jieyou.model.event.FireBlogEvent;
import com.mimerex.jieyou.model.event.RefreshBlogEvent;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.common.WebViewL1Activity;
import com.mimerex.jieyou.ui.main.mine.activity.UserOilGroupActivity;
import com.mimerex.jieyou.ui.main.supply_and_demand.activity.SupplyAndDemandDetailsActivity;
import com.mimerex.jieyou.ui.main.supply_and_demand.adapter.SupplyAdapter;
import com.mimerex.jieyou.ui.mine.LoginActivity;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.OnMessageIconClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupplyFragment extends BaseFragment {

    /**
     * Built in initView over mData; every change to mData below is followed by a notify call on
     * this adapter so the list redraws.
     */
    private SupplyAdapter supplyAdapter;
    private RecyclerView mRvSupply;
    private SmartRefreshLayout mRlRefreshLayout;
    /**
     * Rows currently shown. Row click handlers index into it by adapter position, so it must stay
     * in step with what the adapter displays.
     */
    private List<FindBlogByTypeBean.BlogCommentsBean> mData;
    private Banner mBanner;
    //广告
    private List<FindBlogByTypeBean.AdsEntitysDTO> adsList;
    private BannerImageAdapter<FindBlogByTypeBean.AdsEntitysDTO> bannerImageAdapter;
    private FrameLayout mFlEmptyRoot;
    /**
     * Cached root view. Because it is kept across onCreateView calls, the find, init and load
     * steps run only once per fragment instance.
     */
    private View mRootView;
    /**
     * Page number sent with the next request. It is 0 for a fresh load, raised by one before a
     * load-more request, taken from the server on success and lowered again when a load-more
     * request fails.
     */
    private int currentPage;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment SupplyFragment.
     */
    public static SupplyFragment newInstance() {
        SupplyFragment fragment = new SupplyFragment();
        return fragment;
    }

    /**
     * 添加默认参数的
     */
    public static SupplyFragment newInstance(Bundle args) {
        // The arguments are read in onCreate under the ARG_PARAM1 and ARG_PARAM2 keys.
        SupplyFragment fragment = new SupplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Argument keys that onCreate reads into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public SupplyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // mBanner is only assigned in findView, which runs from onCreateView after onCreate, so
        // this check skips the call while no view has been inflated.
        if (mBanner != null) {
            mBanner.addBannerLifecycleObserver(this);//添加生命周期观察者
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            // findView must run first because initView and initListener dereference the views it
            // assigns, and loadData's responses write to them.
            mRootView = inflater.inflate(R.layout.fragment_supply, container, false);
            findView();
            initView();
            initData();
            initListener();
            loadData();
        }
        return mRootView;
    }

    private void findView() {
        mRlRefreshLayout = mRootView.findViewById(R.id.rl_refresh_layout);
        mBanner = mRootView.findViewById(R.id.banner);
        mRvSupply = mRootView.findViewById(R.id.rv_supply);
        mFlEmptyRoot = mRootView.findViewById(R.id.fl_empty_root);
    }

    private void initView() {
        // Vertical, not reversed, so rows appear top to bottom in the order of mData.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL,
                false);
        mRvSupply.setLayoutManager(linearLayoutManager);
        supplyAdapter = new SupplyAdapter(mContext);
        mData = new ArrayList<>();
        supplyAdapter.setData(mData);
        mRvSupply.setAdapter(supplyAdapter);
        adsList = new ArrayList<>();
        // Binds each ad by parsing its media JSON into AdMediaJsonBean every time a page is bound;
        // the parsed bean supplies the picture, the link and the link type.
        bannerImageAdapter = new BannerImageAdapter<FindBlogByTypeBean.AdsEntitysDTO>(adsList) {

            @Override
            public void onBindView(BannerImageHolder holder,
                                   FindBlogByTypeBean.AdsEntitysDTO data,
                                   int position,
                                   int size) {
                //图片加载自己实现
                AdMediaJsonBean adMediaJsonBean = JsonUtils.fromJson(data.getAdsMediaJson(),
                        AdMediaJsonBean.class);
                // Loads the picture with a rounded-corner radius of 30 and falls back to the
                // banner error image when loading fails.
                Glide.with(holder.itemView)
                        .load(adMediaJsonBean.getPic())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                        .error(R.mipmap.icon_banner_error)
                        .into(holder.imageView);
                // A click listener is only attached when the ad has a link, and even then a tap
                // only opens the in-app web page when the link type is 2; other link types do
                // nothing on tap.
                if (!TextUtils.isEmpty(adMediaJsonBean.getLink())) {
                    holder.itemView.setOnClickListener(new onFastDisableClickListener() {
                        @Override
                        protected void onUserClick(View view) {
                            if (adMediaJsonBean.getLinkType() == 2) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", adMediaJsonBean.getLink());
                                gotoActivity(WebViewL1Activity.class, bundle);
                            }
                        }
                    });
                }
            }
        };
        // The lifecycle observer is registered here, after the banner exists, which the guarded
        // call in onCreate cannot do on first creation.
        mBanner.setAdapter(bannerImageAdapter)
                .addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicator(new CircleIndicator(mContext));
    }

    private void initListener() {
        // Opens the detail page for the tapped post, passing its blog id and blog type taken from
        // mData at the tapped position.
        supplyAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder,
                                                   View itemView,
                                                   int position) {
                Bundle bundle = new Bundle();
                bundle.putString("blogId", mData.get(position).getBlogEntity().getBlogId());
                bundle.putInt("blogType", mData.get(position).getBlogEntity().getBlogType());
                gotoActivity(SupplyAndDemandDetailsActivity.class, bundle);
            }
        });
        supplyAdapter.setOnMessageIconClickListener(new OnMessageIconClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder,
                                                   View view,
                                                   int position) {
                // Chat needs a logged-in user, so anonymous taps go to the login screen instead.
                if (!App.isLogin()) {
                    gotoActivity(LoginActivity.class);
                } else {
                    FindBlogByTypeBean.BlogCommentsBean blogCommentsBean = mData.get(position);
                    Conversation.ConversationType conversationType =
                            Conversation.ConversationType.PRIVATE;
                    String userId = blogCommentsBean.getUserEntity().getUserId();
                    String nickName = blogCommentsBean.getUserEntity().getNickName();
                    // The poster's id, nickname and avatar address are pushed into the chat SDK's
                    // user cache before the private conversation opens. The avatar address is
                    // built from the user id and update time, so a newer update time gives a
                    // different address.
                    UserInfo userInfo = new UserInfo(blogCommentsBean.getUserEntity().getUserId(),
                            blogCommentsBean.getUserEntity().getNickName(),
                            Uri.parse(PathMangerUtils.getUserHeadUrl(blogCommentsBean.getUserEntity().getUserId(),
                                    blogCommentsBean.getUserEntity().getUpdateTime())));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    RongIM.getInstance().startConversation(mContext, conversationType, userId, nickName,
                            null);
                }
            }

        });

        // Opens the poster's oil group page with whatever user fields can be read.
        supplyAdapter.setOnGotoUserOilClickListener(new OnAdapterItemClickListener() {//跳转到用户油组列表
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View itemView, int position) {
                Bundle bundle = new Bundle();
                // Each field is read in its own try block, so one failing read does not stop the
                // others. If the row has no user entity, all four reads fail, the bundle stays
                // empty and the page still opens.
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
        // Both gestures choose the data source the same way loadData does, so paging stays on the
        // query, filtered or not, that produced the first page.
        mRlRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request is sent, and onNext later overwrites it
                // with the server's currentPage. If a request fails, onError rolls it back.
                currentPage++;
                // A load-more call passes false, so new rows are appended to mData instead of
                // replacing it.
                if (TextUtils.isEmpty(SpUtil.getInstance(mContext).getSupplyAreaCode())) {
                    findBlogsByType(false);
                } else {
                    filterSearch(false);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting here and again inside the request methods means a refresh always asks
                // for page 0, whichever path runs.
                currentPage = 0;
                if (TextUtils.isEmpty(SpUtil.getInstance(mContext).getSupplyAreaCode())) {
                    findBlogsByType(true);
                } else {
                    filterSearch(true);
                }
            }
        });

    }

    /**
     * Initial and event-driven load; always runs in refresh mode, so it replaces the whole list
     * and resets paging.
     */
    private void loadData() {
        if (TextUtils.isEmpty(SpUtil.getInstance(mContext).getSupplyAreaCode())) {
            findBlogsByType(true);
        } else {
            filterSearch(true);
        }
    }

    private void initData() {

    }

    /**
     * 根据查询方式查询 1：供应或2：需求
     */
    public void findBlogsByType(boolean isRefresh) {
        if (isRefresh) currentPage = 0;
        HttpParams params = new HttpParams();
        // The page number is sent as a string here, while filterSearch sends the int directly.
        params.put("pageNumber", String.valueOf(currentPage));
        params.put("size", "10");
        // blogType 1 limits this query to supply posts, matching the javadoc's 1 for supply and 2
        // for demand.
        params.put("blogType", "1");
        ApiFindBlogsByType.create().addParams(params).start(new BaseApi.ApiObserver<FindBlogByTypeBean>() {
            @Override
            public void onAccept(Disposable d) {
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registers the subscription with the base fragment's disposable tracking.
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<FindBlogByTypeBean> response) {
                // The refresh or load-more indicator is finished before the data is checked, so it
                // stops even when data is null. onError finishes it as well when the request
                // fails.
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh();
                } else {
                    mRlRefreshLayout.finishLoadMore();
                }

                if (response.data != null) {
                    // The server's page number replaces the local one, so the next load-more
                    // counts up from what the server reports.
                    currentPage = response.data.getCurrentPage();
                    int size = response.data.getSize();
                    int total = response.data.getTotal();
                    // Load-more stays on while fewer than total rows have been covered. With size
                    // 10 and total 25, page 2 gives 20 < 25 and keeps it on, while page 3 gives 30
                    // >= 25 and turns it off. A total of 0 turns it off on any page.
                    if (currentPage * size >= total) {
                        mRlRefreshLayout.setEnableLoadMore(false);
                    } else {
                        mRlRefreshLayout.setEnableLoadMore(true);
                    }

                    List<FindBlogByTypeBean.BlogCommentsBean> blogComments = response.data.getBlogComments();
                    if (blogComments != null && blogComments.size() > 0) {
                        mRlRefreshLayout.setVisibility(View.VISIBLE);
                        mFlEmptyRoot.setVisibility(View.GONE);
                        // A refresh replaces all rows and redraws the list. A load-more only tells
                        // the adapter about the new range starting at the old size; with 10
                        // existing rows and 10 new ones that is positions 10 to 19.
                        if (isRefresh) {
                            mData.clear();
                            mData.addAll(blogComments);
                            supplyAdapter.notifyDataSetChanged();
                        } else {
                            int positionStart = mData.size();
                            mData.addAll(blogComments);
                            supplyAdapter.notifyItemRangeInserted(positionStart, blogComments.size());
                        }
                    } else {
                        // An empty page on refresh clears the list and shows the empty view. An
                        // empty page on load-more changes nothing, so earlier rows stay visible.
                        if (isRefresh) {
                            mData.clear();
                            supplyAdapter.notifyDataSetChanged();
                            mRlRefreshLayout.setVisibility(View.GONE);
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    List<FindBlogByTypeBean.AdsEntitysDTO> adsEntitys = response.data.getAdsEntitys();
                    // Ads are replaced in full on every successful response, load-more included.
                    // The banner is hidden when the response carries none.
                    if (adsEntitys != null && adsEntitys.size() > 0) {
                        mBanner.setVisibility(View.VISIBLE);
                        adsList.clear();
                        adsList.addAll(adsEntitys);
                        bannerImageAdapter.notifyDataSetChanged();
                    } else {
                        mBanner.setVisibility(View.GONE);
                    }
                } else {//没有数据处理
                    // With no data object at all the list is hidden in either mode. Unlike the
                    // empty-page case, mData and the adapter are left as they were.
                    mRlRefreshLayout.setVisibility(View.GONE);
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed refresh only ends the indicator with a failure flag and leaves current
                // rows and visibility unchanged. A failed load-more also undoes the page increment
                // made in onLoadMore.
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh(false);
                } else {
                    mRlRefreshLayout.finishLoadMore(false);
                    currentPage--;
                }
            }
        });
    }

    /**
     * 按发货地区筛选供应
     */
    public void filterSearch(boolean isRefresh) {
        if (isRefresh) currentPage = 0;

        // The stored area code is read again here rather than passed in, so it is the same value
        // the callers just tested as non-empty.
        String supplyAreaCode = SpUtil.getInstance(mContext).getSupplyAreaCode();

        HttpParams params = new HttpParams();
        // No blogType is sent on this path; the filter is the sending area plus the same page size
        // of 10.
        params.put("sendAddress", supplyAreaCode);
        params.put("pageNumber", currentPage);
        params.put("size", "10");

        ApiFindSupplyBlogsByCondition.create().addParams(params).start(new BaseApi.ApiObserver<FindBlogByTypeBean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onAccept(Disposable disposable) {

            }

            @Override
            public void onNext(BaseResponse<FindBlogByTypeBean> response) {
                // The indicator is finished before the data is examined, as in findBlogsByType, so
                // it stops even when data is null.
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh();
                } else {
                    mRlRefreshLayout.finishLoadMore();
                }

                // From here the handling is the same as in findBlogsByType: server page,
                // end-of-list check, row replace or append, empty view and ad refill.
                if (response.data != null) {
                    currentPage = response.data.getCurrentPage();
                    int size = response.data.getSize();
                    int total = response.data.getTotal();
                    if (currentPage * size >= total) {
                        mRlRefreshLayout.setEnableLoadMore(false);
                    } else {
                        mRlRefreshLayout.setEnableLoadMore(true);
                    }

                    List<FindBlogByTypeBean.BlogCommentsBean> blogComments = response.data.getBlogComments();
                    if (blogComments != null && blogComments.size() > 0) {
                        mRlRefreshLayout.setVisibility(View.VISIBLE);
                        mFlEmptyRoot.setVisibility(View.GONE);
                        if (isRefresh) {
                            mData.clear();
                            mData.addAll(blogComments);
                            supplyAdapter.notifyDataSetChanged();
                        } else {
                            int positionStart = mData.size();
                            mData.addAll(blogComments);
                            supplyAdapter.notifyItemRangeInserted(positionStart, blogComments.size());
                        }
                    } else {
                        if (isRefresh) {
                            mData.clear();
                            supplyAdapter.notifyDataSetChanged();
                            mRlRefreshLayout.setVisibility(View.GONE);
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    List<FindBlogByTypeBean.AdsEntitysDTO> adsEntitys = response.data.getAdsEntitys();
                    if (adsEntitys != null && adsEntitys.size() > 0) {
                        mBanner.setVisibility(View.VISIBLE);
                        adsList.clear();
                        adsList.addAll(adsEntitys);
                        bannerImageAdapter.notifyDataSetChanged();
                    } else {
                        mBanner.setVisibility(View.GONE);
                    }
                } else {//没有数据处理
                    mRlRefreshLayout.setVisibility(View.GONE);
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed filtered refresh hides the list and shows the empty view. A failed
                // load-more keeps the rows already shown. The indicator is finished either way.
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh(false);
                    mRlRefreshLayout.setVisibility(View.GONE);
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                } else {
                    mRlRefreshLayout.finishLoadMore(false);
                    // Undoes the increment from onLoadMore so a retry asks for the same page
                    // again.
                    currentPage--;
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onStart() {
        // Banner autoplay runs only while the fragment is started; the null check covers a
        // fragment whose view was never created.
        super.onStart();
        if (mBanner != null) {
            mBanner.start();
        }
    }

    @Override
    public void onStop() {
        // Stops autoplay while the fragment is not visible; onStart resumes it.
        super.onStop();
        if (mBanner != null) {
            mBanner.stop();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner when the fragment itself is destroyed; the view is kept in mRootView
        // until then.
        super.onDestroy();
        if (mBanner != null) {
            mBanner.destroy();
        }
    }

    /**
     * Both blog events reload from the first page; the isRefresh flag of true replaces the list with
     * the page that comes back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshBlogEvent refreshBlogEvent) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FireBlogEvent fireBlogEvent) {
        loadData();
    }
}

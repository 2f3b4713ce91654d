/*
 * Drives a screen that lists truck-related posts in a paged, pull-to-refresh list with an ad
 * banner above it. onCreateView inflates the layout once and then wires views, adapters and
 * listeners before the first load. Every load first checks three filter codes from SpUtil: if all
 * are empty it calls findBlogsByType, otherwise filterSearch. Both requests share currentPage,
 * mData and adsList, and both fill the list and banner the same way. Row clicks open a detail
 * page, a chat with the poster, or the poster's oil-station page, and two event subscriptions
 * rerun the first-page load.
 */
package com.mimerex.jieyou.ui.main.accept_for_carriage.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiFindBlogsByType;
import com.mimerex.jieyou.api.request.ApiFindTrucksBlogsByCondition;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.api.utils.JsonUtils;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.FindBlogByTypeBean;
import com.mimerex.jieyou.model.databean.AdMediaJsonBean;
import com.mimerex.jieyou.model.event.FireBlogEvent;
import com.mimerex.jieyou.model.event.RefreshBlogEvent;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.accept_for_carriage.adapter.LookingForCarAdapter;
import com.mimerex.jieyou.ui.main.common.WebViewL1Activity;
import com.mimerex.jieyou.ui.main.mine.activity.UserOilGroupActivity;
import com.mimerex.jieyou.ui.main.supply_and_demand.activity.SupplyAndDemandDetailsActivity;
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

/**
 * 找车
 */
public class LookingForCarFragment extends BaseFragment {

    /**
     * Cached inflated layout; once it is set, onCreateView returns it as is and skips all setup
     * and loading.
     */
    private View mRootView;
    private SmartRefreshLayout mRlRefreshLayout;
    private Banner mBanner;
    private RecyclerView mRvLookingForCar;
    private LookingForCarAdapter lookingForCarAdapter;

    /**
     * The same list instance is handed to the adapter in initView, so rows change only by mutating
     * this list and then calling a notify method; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<FindBlogByTypeBean.BlogCommentsBean> mData;
    /**
     * Shared the same way with bannerImageAdapter, which is built on this instance; responses
     * clear and refill it in place.
     */
    private List<FindBlogByTypeBean.AdsEntitysDTO> adsList;
    private BannerImageAdapter<FindBlogByTypeBean.AdsEntitysDTO> bannerImageAdapter;
    /**
     * Page number sent with each request: 0 on refresh, incremented before a load-more, then
     * replaced by the page the server reports, and decremented again when a load-more fails.
     */
    private int currentPage;
    /**
     * Empty-state container; the code shows either it or the refresh layout, never both.
     */
    private FrameLayout mFlEmptyRoot;

    public LookingForCarFragment() {
        // Required empty public constructor
    }

    /**
     * Argument keys read in onCreate; neither newInstance factory puts them into a bundle itself.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LookingForCarFragment.
     */
    public static LookingForCarFragment newInstance() {
        // No arguments are set here, so onCreate leaves mParam1 and mParam2 null.
        LookingForCarFragment fragment = new LookingForCarFragment();
        return fragment;
    }

    /**
     * 生成一个新的实例
     *
     * @param args 包含用于跳转的参数
     * @return LookingForCarFragment
     */
    public static LookingForCarFragment newInstance(Bundle args) {
        LookingForCarFragment f = new LookingForCarFragment();
        // The caller's bundle is stored as the fragment arguments, so onCreate reads param1 and
        // param2 from it if those keys are present.
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent when the no-argument factory was used, hence the null check
        // before reading either key.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // 设置生命周期，在生命周期onPause，onResume，onDestroy里自动调用
        if (mBanner != null) {
            // On a first creation findView has not run yet, so mBanner is still null and this is
            // skipped; initView registers the same observer once the banner exists.
            mBanner.addBannerLifecycleObserver(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only the first time; the order matters because initView uses the views
        // findView looks up, initListener needs the adapter initView creates, and loadData needs
        // both.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_looking_for_car, container, false);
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
        mRvLookingForCar = mRootView.findViewById(R.id.rv_look_for_car);
        mFlEmptyRoot = mRootView.findViewById(R.id.fl_empty_root);
    }

    private void initView() {
        //给RecyclerView设置适配器
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        // Vertical list, not reversed.
        mRvLookingForCar.setLayoutManager(linearLayoutManager);
        lookingForCarAdapter = new LookingForCarAdapter(mContext);
        mData = new ArrayList<>();
        // The adapter holds the mData reference from here on; every later update goes through that
        // shared list.
        lookingForCarAdapter.setData(mData);
        mRvLookingForCar.setAdapter(lookingForCarAdapter);
        //设置Banner
        adsList = new ArrayList<>();
        // Binds each ad by parsing its media JSON into an AdMediaJsonBean, loading its picture
        // with rounded corners of radius 30 and an error placeholder, and adding a click handler
        // when a link exists.
        bannerImageAdapter = new BannerImageAdapter<FindBlogByTypeBean.AdsEntitysDTO>(adsList) {
            @Override
            public void onBindView(BannerImageHolder holder, FindBlogByTypeBean.AdsEntitysDTO data, int position, int size) {
                AdMediaJsonBean adMediaJsonBean = JsonUtils.fromJson(data.getAdsMediaJson(), AdMediaJsonBean.class);
                Glide.with(holder.itemView)
                        .load(adMediaJsonBean.getPic())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                        .error(R.mipmap.icon_banner_error)
                        .into(holder.imageView);
                // A tap only does something when the link is non-empty and its link type is 2,
                // which opens the URL in WebViewL1Activity; other link types are ignored.
                if (!(TextUtils.isEmpty(adMediaJsonBean.getLink()))) {
                    holder.itemView.setOnClickListener(new onFastDisableClickListener() {
                        @Override
                        protected void onUserClick(View v) {
                            // 链接类型2：打开网页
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
        // The setters chain, so adapter, lifecycle observer and circle indicator are set in one
        // expression.
        mBanner.setAdapter(bannerImageAdapter)//设置适配器
                .addBannerLifecycleObserver(this)//设置生命周期，在生命周期onPause，onResume，onDestroy里自动调用
                .setIndicator(new CircleIndicator(mContext));

    }


    private void initData() {

    }

    private void initListener() {
        //给RecyclerView设置Item点击
        lookingForCarAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                // The position indexes mData directly, which works because the adapter shows that
                // same list in the same order.
                Bundle bundle = new Bundle();
                bundle.putString("blogId", mData.get(position).getBlogEntity().getBlogId());
                bundle.putInt("blogType", mData.get(position).getBlogEntity().getBlogType());
                gotoActivity(SupplyAndDemandDetailsActivity.class, bundle);
            }
        });

        //点击图标消息对话框
        lookingForCarAdapter.setOnMessageIconClickListener(new OnMessageIconClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                // Chat requires a login; without one the user is sent to LoginActivity and no
                // conversation starts.
                if (!App.isLogin()) {
                    gotoActivity(LoginActivity.class);
                } else {
                    FindBlogByTypeBean.BlogCommentsBean dataBean = mData.get(position);
                    Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
                    String id = dataBean.getUserEntity().getUserId();
                    String title = dataBean.getUserEntity().getNickName();
                    // The avatar URL is built from the user id and update time. Refreshing the
                    // RongIM user cache first lets the chat show the poster's name and picture.
                    UserInfo userInfo = new UserInfo(dataBean.getUserEntity().getUserId(), dataBean.getUserEntity().getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(dataBean.getUserEntity().getUserId(), dataBean.getUserEntity().getUpdateTime())));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    // Opens a private conversation whose target is the poster's user id and whose
                    // title is the nickname.
                    RongIM.getInstance().startConversation(mContext, type, id, title, null);
                }
            }
        });

        //跳转到油站
        lookingForCarAdapter.setOnGotoUserOilClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                // Each field is read in its own try block, so a missing user entity or value only
                // leaves that key out of the bundle while the others are still added and the
                // navigation still happens.
                Bundle bundle = new Bundle();
                //跳转到油站界面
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

        // Both callbacks pick unfiltered or filtered loading by the same rule as loadData, so each
        // page is fetched from whichever endpoint the saved filters currently select.
        mRlRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The increment happens before the request, and the load methods do not reset it
                // when isRefresh is false, so the next page number is what gets sent.
                currentPage++;
                String lookingForCarDestinationCode = SpUtil.getInstance(mContext).getLookingForCarDestinationCode();
                String lookingForCarPlaceOfDepartureCode = SpUtil.getInstance(mContext).getLookingForCarPlaceOfDepartureCode();
                String carOrBoardTypeCode = SpUtil.getInstance(mContext).getCarOrBoardTypeCode();
                // Only when all three codes are empty is the unfiltered request used; any one
                // non-empty code switches to filterSearch.
                if (TextUtils.isEmpty(lookingForCarDestinationCode) &&
                        TextUtils.isEmpty(lookingForCarPlaceOfDepartureCode) &&
                        TextUtils.isEmpty(carOrBoardTypeCode)) {
                    findBlogsByType(false);
                } else {
                    filterSearch(false);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Both load methods also reset the page when isRefresh is true; this assignment
                // repeats that for the refresh gesture.
                currentPage = 0;
                String lookingForCarDestinationCode = SpUtil.getInstance(mContext).getLookingForCarDestinationCode();
                String lookingForCarPlaceOfDepartureCode = SpUtil.getInstance(mContext).getLookingForCarPlaceOfDepartureCode();
                String carOrBoardTypeCode = SpUtil.getInstance(mContext).getCarOrBoardTypeCode();
                if (TextUtils.isEmpty(lookingForCarDestinationCode) &&
                        TextUtils.isEmpty(lookingForCarPlaceOfDepartureCode) &&
                        TextUtils.isEmpty(carOrBoardTypeCode)) {
                    findBlogsByType(true);
                } else {
                    filterSearch(true);
                }
            }
        });
    }

    /**
     * Always loads the first page with isRefresh true, so it replaces the list instead of
     * appending; it is used for the first load and for both events.
     */
    private void loadData() {
        String lookingForCarDestinationCode = SpUtil.getInstance(mContext).getLookingForCarDestinationCode();
        String lookingForCarPlaceOfDepartureCode = SpUtil.getInstance(mContext).getLookingForCarPlaceOfDepartureCode();
        String carOrBoardTypeCode = SpUtil.getInstance(mContext).getCarOrBoardTypeCode();
        if (TextUtils.isEmpty(lookingForCarDestinationCode) &&
                TextUtils.isEmpty(lookingForCarPlaceOfDepartureCode) &&
                TextUtils.isEmpty(carOrBoardTypeCode)) {
            findBlogsByType(true);
        } else {
            filterSearch(true);
        }

    }

    /**
     * 发现页面->找车->筛选之前数据的调用
     *
     * @param isRefresh
     */
    @SuppressLint("NotifyDataSetChanged")
    public void findBlogsByType(boolean isRefresh) {
        // With isRefresh false the current value is kept, so the caller must already have moved
        // currentPage to the page wanted.
        if (isRefresh) currentPage = 0;
        HttpParams params = new HttpParams();
        // Page size is fixed at 10 and blogType at 3; the page number is sent as a string.
        params.put("pageNumber", String.valueOf(currentPage), new boolean[0]);
        params.put("size", "10", new boolean[0]);
        params.put("blogType", "3", new boolean[0]);
        ApiFindBlogsByType.create()
                .addParams(params)
                .start(new BaseApi.ApiObserver<FindBlogByTypeBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onAccept(Disposable disposable) {
                    }

                    @Override
                    public void onNext(BaseResponse<FindBlogByTypeBean> baseResponse) {
                        // The refresh or load-more indicator is ended before the data is checked,
                        // so it stops even when data is null or the list is empty.
                        if (isRefresh) {
                            mRlRefreshLayout.finishRefresh();
                        } else {
                            mRlRefreshLayout.finishLoadMore();
                        }
                        if (baseResponse.data != null) {
                            // The server's page number replaces the local counter, so the next
                            // load-more starts from what the server reports.
                            currentPage = baseResponse.data.getCurrentPage();
                            int size = baseResponse.data.getSize();
                            int total = baseResponse.data.getTotal();
                            // For example, with size 10 and total 25, page 2 gives 20, which is
                            // below 25, so load-more stays on; page 3 gives 30, which is at least
                            // 25, so load-more is turned off.
                            if (currentPage * size >= total) {
                                mRlRefreshLayout.setEnableLoadMore(false);
                            } else {
                                mRlRefreshLayout.setEnableLoadMore(true);
                            }

                            List<FindBlogByTypeBean.BlogCommentsBean> dataList = baseResponse.data.getBlogComments();
                            // A non-empty page shows the list and hides the empty view; on refresh
                            // it replaces all rows, on load-more it appends.
                            if (dataList != null && dataList.size() > 0) {
                                mRlRefreshLayout.setVisibility(View.VISIBLE);
                                mFlEmptyRoot.setVisibility(View.GONE);
                                if (isRefresh) {
                                    mData.clear();
                                    mData.addAll(dataList);
                                    lookingForCarAdapter.notifyDataSetChanged();
                                } else {
                                    mData.addAll(dataList);
                                    // The inserted range starts where the old rows ended: with 10
                                    // rows already shown and 10 more added, mData.size() is 20, so
                                    // the range starts at 10 and covers 10 items.
                                    lookingForCarAdapter.notifyItemRangeInserted(mData.size() - dataList.size(), dataList.size());
                                }
                            } else {
                                // An empty page on load-more leaves the rows and visibility as
                                // they are; only an empty first page clears the list and shows the
                                // empty view.
                                if (isRefresh) {
                                    mData.clear();
                                    lookingForCarAdapter.notifyDataSetChanged();
                                    mRlRefreshLayout.setVisibility(View.GONE);
                                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                                }
                            }

                            // The ads from every response, first page or later, replace the
                            // banner's items; with no ads the banner is hidden and adsList keeps
                            // its old items.
                            List<FindBlogByTypeBean.AdsEntitysDTO> adsEntitysDTOList = baseResponse.data.getAdsEntitys();
                            if (adsEntitysDTOList != null && adsEntitysDTOList.size() > 0) {
                                mBanner.setVisibility(View.VISIBLE);
                                adsList.clear();
                                adsList.addAll(adsEntitysDTOList);
                                bannerImageAdapter.notifyDataSetChanged();
                            } else {
                                mBanner.setVisibility(View.GONE);
                            }
                        } else {
                            // A response without data shows the empty view without ending any
                            // other state; the load-more flag keeps its previous value.
                            mRlRefreshLayout.setVisibility(View.GONE);
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed refresh ends the indicator and shows the empty view, while the
                        // previous rows stay in mData behind it.
                        if (isRefresh) {
                            mRlRefreshLayout.finishRefresh();
                            mRlRefreshLayout.setVisibility(View.GONE);
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                        } else {
                            // Steps back the increment made in onLoadMore, so the next load-more
                            // asks for the same page again; finishLoadMore(false) marks the
                            // attempt as failed.
                            currentPage--;
                            mRlRefreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 筛选搜索
     */
    public void filterSearch(boolean isRefresh) {
        // The filter codes are read again here, so a change saved in SpUtil takes effect on the
        // next refresh or load-more.
        if (isRefresh) currentPage = 0;
        String lookingForCarDestinationCode = SpUtil.getInstance(mContext).getLookingForCarDestinationCode();
        String lookingForCarPlaceOfDepartureCode = SpUtil.getInstance(mContext).getLookingForCarPlaceOfDepartureCode();
        String carOrBoardTypeCode = SpUtil.getInstance(mContext).getCarOrBoardTypeCode();
        HttpParams params = new HttpParams();
        // All three codes are sent as read, including those that are empty; this request sets no
        // blogType, and the page number goes in as an int.
        params.put("transportCode", carOrBoardTypeCode, new boolean[0]);
        params.put("sendAddress", lookingForCarPlaceOfDepartureCode, new boolean[0]);
        params.put("receiveAddress", lookingForCarDestinationCode, new boolean[0]);
        params.put("pageNumber", currentPage, new boolean[0]);
        params.put("size", "10", new boolean[0]);
        ApiFindTrucksBlogsByCondition.create()
                .addParams(params)
                .start(new BaseApi.ApiObserver<FindBlogByTypeBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<FindBlogByTypeBean> baseResponse) {
                        // As in the unfiltered path, the indicator stops before the data is
                        // checked.
                        if (isRefresh) {
                            mRlRefreshLayout.finishRefresh();
                        } else {
                            mRlRefreshLayout.finishLoadMore();
                        }
                        if (baseResponse.data != null) {
                            // Same paging rule as findBlogsByType: the server page replaces
                            // currentPage, and page times size at or above total turns load-more
                            // off.
                            currentPage = baseResponse.data.getCurrentPage();

                            int size = baseResponse.data.getSize();
                            int total = baseResponse.data.getTotal();
                            if (currentPage * size >= total) {
                                mRlRefreshLayout.setEnableLoadMore(false);
                            } else {
                                mRlRefreshLayout.setEnableLoadMore(true);
                            }

                            List<FindBlogByTypeBean.BlogCommentsBean> dataList = baseResponse.data.getBlogComments();
                            // Like the unfiltered path, this path toggles the list and
                            // empty-view visibility as it replaces or appends rows.
                            if (dataList != null && dataList.size() > 0) {
                                mRlRefreshLayout.setVisibility(View.VISIBLE);
                                mFlEmptyRoot.setVisibility(View.GONE);
                                if (isRefresh) {
                                    mData.clear();
                                    mData.addAll(dataList);
                                    lookingForCarAdapter.notifyDataSetChanged();
                                } else {
                                    mData.addAll(dataList);
                                    lookingForCarAdapter.notifyItemRangeInserted(mData.size() - dataList.size(), dataList.size());
                                }
                            } else {
                                // An empty filtered result on refresh clears the list and shows
                                // the empty view; on load-more nothing changes.
                                if (isRefresh) {
                                    mData.clear();
                                    lookingForCarAdapter.notifyDataSetChanged();
                                    mRlRefreshLayout.setVisibility(View.GONE);
                                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                                }
                            }

                            // Banner handling matches the unfiltered path, so filtered responses
                            // can also replace or hide the ads.
                            List<FindBlogByTypeBean.AdsEntitysDTO> adsEntitysDTOList = baseResponse.data.getAdsEntitys();
                            if (adsEntitysDTOList != null && adsEntitysDTOList.size() > 0) {
                                mBanner.setVisibility(View.VISIBLE);
                                adsList.clear();
                                adsList.addAll(adsEntitysDTOList);
                                bannerImageAdapter.notifyDataSetChanged();
                            } else {
                                mBanner.setVisibility(View.GONE);
                            }

                        }
                    }

                    // onError here only ends the refresh or load-more indicator and steps a failed
                    // load-more page back, so a failed filtered request leaves the list as it was.
                    @Override
                    public void onAccept(Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isRefresh) {
                            mRlRefreshLayout.finishRefresh(false);
                        } else {
                            currentPage--;
                            mRlRefreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null checks in these lifecycle methods skip the banner calls whenever findView has
        // not yet assigned mBanner.
        if (mBanner != null) {
            // Starts the banner while the fragment is visible; onStop stops it again.
            mBanner.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBanner != null) {
            mBanner.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBanner != null) {
            // Lets the banner release its resources when the fragment is destroyed.
            mBanner.destroy();
        }
    }

    /**
     * 收到刷新事件后重新加载数据
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshBlogEvent messageEvent) {
        // Reloads the first page with the filters saved at that moment, replacing the current
        // rows.
        loadData();
    }

    /**
     * 收到FireBlogEvent后重新加载数据
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FireBlogEvent messageEvent) {
        // Same reload as for RefreshBlogEvent: the list and banner go back to page 0.
        loadData();
    }


}

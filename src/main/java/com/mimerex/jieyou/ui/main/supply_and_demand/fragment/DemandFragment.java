/*
 * Shows a paged, pull-to-refresh list of demand posts under an ad banner, and routes taps to post
 * details, a private chat with the poster, or the poster's user page. onCreateView builds the view
 * once and then runs findView, initView, initListener and loadData in that order, since each step
 * needs the views or adapter made by the one before it. Every load goes through findBlogsByType
 * when no demand area code is stored, or through filterSearch when one is. Both send currentPage
 * with a size of 10, and their identical response handling fills mData and adsList, turns
 * load-more on or off, and swaps between the list and the empty view. Failures go to onLoadFailed,
 * and a RefreshBlogEvent or FireBlogEvent triggers a first-page reload.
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
import com.mimerex.jieyou.api.request.ApiFindRequirementBlogsByCondition;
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
import com.mimerex.jieyou.ui.main.supply_and_demand.adapter.DemandAdapter;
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
 * 需求
 */
public class DemandFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private RecyclerView mRvDemand;
    /**
     * Page index sent as pageNumber. It is set to 0 on refresh and incremented before a load-more.
     * On success it is replaced by the page number the server reports, and it is decremented again
     * if a load-more fails.
     */
    private int currentPage;
    /**
     * Rows the list shows. The click handlers look rows up here by adapter position, so every
     * change to this list is followed by a matching notify call on demandAdapter.
     */
    private List<FindBlogByTypeBean.BlogCommentsBean> mData;
    private DemandAdapter demandAdapter;
    private SmartRefreshLayout mRlRefreshLayout;
    private View mRootView;
    private FrameLayout mFlEmptyRoot;
    private BannerImageAdapter<FindBlogByTypeBean.AdsEntitysDTO> bannerImageAdapter;
    private List<String> list_path;
    /**
     * Backing list handed to bannerImageAdapter. Each response clears and refills it in place and
     * then notifies the adapter, rather than replacing the list.
     */
    private List<FindBlogByTypeBean.AdsEntitysDTO> adsList;
    private Banner mBanner;

    public DemandFragment() {
        // Required empty public constructor
    }

    public static DemandFragment newInstance() {
        DemandFragment fragment = new DemandFragment();

        return fragment;
    }

    public static DemandFragment newInstance(Bundle bundle) {
        DemandFragment fragment = new DemandFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are optional; without them mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        if (mBanner != null) {
            mBanner.addBannerLifecycleObserver(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mRootView is kept across view re-creation, so the setup chain and the first load run
        // only once per fragment instance. A returning view keeps its loaded rows and its page.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_demand, container, false);
            // Order matters. initView needs the views found here, initListener needs the
            // demandAdapter made in initView, and loadData needs the refresh layout and empty view
            // in place for its callbacks.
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
        mRvDemand = mRootView.findViewById(R.id.rv_demand);
        mFlEmptyRoot = mRootView.findViewById(R.id.fl_empty_root);
    }

    private void initData() {

    }


    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRvDemand.setLayoutManager(layoutManager);
        demandAdapter = new DemandAdapter(mContext);
        mData = new ArrayList<>();
        demandAdapter.setData(mData);
        mRvDemand.setAdapter(demandAdapter);


        adsList = new ArrayList<>();
        bannerImageAdapter = new BannerImageAdapter<FindBlogByTypeBean.AdsEntitysDTO>(adsList) {
            @Override
            public void onBindView(BannerImageHolder holder, FindBlogByTypeBean.AdsEntitysDTO data, int position, int size) {
                // Each ad carries its media as a JSON string, which is parsed on every bind into
                // the picture URL, the link and the link type.
                AdMediaJsonBean adMediaJsonBean = JsonUtils.fromJson(data.getAdsMediaJson(), AdMediaJsonBean.class);
                // Corners are rounded with a 30-pixel radius, and a failed image load shows
                // icon_banner_error instead.
                Glide.with(holder.itemView)
                        .load(adMediaJsonBean.getPic())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                        .error(R.mipmap.icon_banner_error)
                        .into(holder.imageView);
                // Only ads with a non-empty link get a click handler. Of the link types, only 2
                // does anything: it opens WebViewL1Activity with the link under the key url. Any
                // other type is ignored.
                if (!TextUtils.isEmpty(adMediaJsonBean.getLink())) {
                    holder.itemView.setOnClickListener(new onFastDisableClickListener() {
                        @Override
                        protected void onUserClick(View v) {
                            switch (adMediaJsonBean.getLinkType()) {
                                case 2:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", adMediaJsonBean.getLink());
                                    gotoActivity(WebViewL1Activity.class, bundle);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        };
        // The banner is wired here, after findView has set mBanner. It is registered as an
        // observer of this fragment's lifecycle and uses circle dots as its page indicator.
        mBanner.setAdapter(bannerImageAdapter)
                .addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicator(new CircleIndicator(mContext));

    }


    private void initListener() {
        demandAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View v, int position) {
                Bundle bundle = new Bundle();
                // Opens the details screen with the post's blogId and blogType, both read from the
                // row at the tapped position.
                bundle.putString("blogId", mData.get(position).getBlogEntity().getBlogId());
                bundle.putInt("blogType", mData.get(position).getBlogEntity().getBlogType());
                gotoActivity(SupplyAndDemandDetailsActivity.class, bundle);
            }
        });
        demandAdapter.setOnMessageIconClickListener(new OnMessageIconClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View v, int position) {
                // Chatting needs a logged-in user. Otherwise the login screen opens and nothing
                // else happens.
                if (!App.isLogin()) {//判断是否登录
                    gotoActivity(LoginActivity.class);
                } else {
                    FindBlogByTypeBean.BlogCommentsBean blogCommentsBean = mData.get(position);

                    Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                    // 目标 Id
                    String targetId = blogCommentsBean.getUserEntity().getUserId();
                    String userAlias = blogCommentsBean.getUserEntity().getNickName();
                    // Before the chat opens, the poster's id, nickname and avatar URL (built from
                    // the user id and updateTime) are pushed into RongIM's user info cache. The
                    // conversation then starts as a private chat titled with the nickname.
                    UserInfo userInfo = new UserInfo(blogCommentsBean.getUserEntity().getUserId(), blogCommentsBean.getUserEntity().getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(blogCommentsBean.getUserEntity().getUserId(), blogCommentsBean.getUserEntity().getUpdateTime())));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    RongIM.getInstance().startConversation(mContext, conversationType, targetId, userAlias, null);
                }
            }
        });
        demandAdapter.setOnGotoUserOilClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View v, int position) {
                //进入他的油圈
                Bundle bundle = new Bundle();
                // Each field is read in its own try block, so a failure reading one field (for
                // example a row with no user entity) only leaves that key out of the bundle. The
                // user page still opens with whatever was read.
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
        mRlRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page advances before the request, and onLoadFailed steps it back if the
                // request fails. For example, from page 2 this asks for page 3; a failure returns
                // currentPage to 2, so the next pull asks for page 3 again.
                currentPage++;
                // The stored demand area code picks the source: empty means the unfiltered list,
                // and anything else means the area-filtered search. loadData and onRefresh apply
                // the same test.
                if (TextUtils.isEmpty(SpUtil.getInstance(mContext).getDemandAreaCode())) {
                    findBlogsByType(false);
                } else {
                    filterSearch(false);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 0;
                if (TextUtils.isEmpty(SpUtil.getInstance(mContext).getDemandAreaCode())) {
                    findBlogsByType(true);
                } else {
                    filterSearch(true);
                }
            }
        });
    }

    /**
     * Initial load and event-driven reloads refresh from the first page.
     */
    private void loadData() {
        if (TextUtils.isEmpty(SpUtil.getInstance(mContext).getDemandAreaCode())) {
            findBlogsByType(true);
        } else {
            filterSearch(true);
        }

    }


    /**
     * Requests one page of 10 posts of blog type 2, with no area filter. With isRefresh true it
     * restarts at page 0 and replaces the list; with false it appends the page to the list.
     */
    public void findBlogsByType(boolean isRefresh) {
        if (isRefresh) currentPage = 0;
        HttpParams params = new HttpParams();
        params.put("pageNumber", String.valueOf(currentPage));
        params.put("size", "10");
        params.put("blogType", "2");
        ApiFindBlogsByType.create()
                .addParams(params)
                .start(new BaseApi.ApiObserver<FindBlogByTypeBean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse<FindBlogByTypeBean> response) {
                        // The indicator that started this request is ended first, whatever the
                        // response holds.
                        if (isRefresh) {
                            mRlRefreshLayout.finishRefresh();
                        } else {
                            mRlRefreshLayout.finishLoadMore();
                        }
                        if (response.data != null) {
                            // The server's page number replaces currentPage, and load-more stays
                            // on only while page times size is below total. With page 3, size 10
                            // and total 25, 3 * 10 = 30 >= 25 turns it off; with page 2, 20 < 25
                            // keeps it on.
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
                                // On refresh the rows are replaced and the whole list is redrawn.
                                // On load-more only the new rows are announced, starting at the
                                // old size: appending 10 rows to 20 makes mData.size() 30, so the
                                // inserted range starts at 30 - 10 = 20.
                                if (isRefresh) {
                                    mData.clear();
                                    mData.addAll(blogComments);
                                    demandAdapter.notifyDataSetChanged();
                                } else {
                                    mData.addAll(blogComments);
                                    demandAdapter.notifyItemRangeInserted(mData.size() - blogComments.size(), blogComments.size());
                                }
                            } else {
                                // An empty page clears the list and shows the empty view only on
                                // refresh. An empty load-more leaves the existing rows and views
                                // as they are.
                                if (isRefresh) {
                                    mData.clear();
                                    demandAdapter.notifyDataSetChanged();
                                    mRlRefreshLayout.setVisibility(View.GONE);
                                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                                }
                            }
                            List<FindBlogByTypeBean.AdsEntitysDTO> adsEntitys = response.data.getAdsEntitys();
                            // Ads are replaced as a whole from each successful response, and a
                            // response with no ads hides the banner.
                            if (adsEntitys != null && adsEntitys.size() > 0) {
                                mBanner.setVisibility(View.VISIBLE);
                                adsList.clear();
                                adsList.addAll(adsEntitys);
                                bannerImageAdapter.notifyDataSetChanged();
                            } else {
                                mBanner.setVisibility(View.GONE);
                            }
                        } else {
                            // A response without data shows the empty view, but mData is left as
                            // it was.
                            mRlRefreshLayout.setVisibility(View.GONE);
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoadFailed(isRefresh);
                    }

                    @Override
                    public void onAccept(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A failed request ends its indicator; a failed load-more steps the page back so it can be
     * retried. The empty view shows only when no rows are loaded.
     */
    private void onLoadFailed(boolean isRefresh) {
        if (isRefresh) {
            mRlRefreshLayout.finishRefresh();
        } else {
            mRlRefreshLayout.finishLoadMore();
            // Undoes the increment made in onLoadMore, so the failed page is requested again on
            // the next pull.
            currentPage--;
        }
        if (mData.isEmpty()) {
            mRlRefreshLayout.setVisibility(View.GONE);
            mFlEmptyRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as findBlogsByType, but it calls the requirement search, sends the stored demand
     * area code as receiveAddress, and sends no blogType. The response handling is identical, so
     * the two must be kept in step.
     */
    public void filterSearch(boolean isRefresh) {
        if (isRefresh) currentPage = 0;
        String demandAreaCode = SpUtil.getInstance(mContext).getDemandAreaCode();
        HttpParams params = new HttpParams();
        params.put("receiveAddress", demandAreaCode);
        params.put("pageNumber", currentPage);
        params.put("size", "10");
        ApiFindRequirementBlogsByCondition.create()
                .addParams(params)
                .start(new BaseApi.ApiObserver<FindBlogByTypeBean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse<FindBlogByTypeBean> response) {
                        // Mirrors findBlogsByType step for step: end the indicator, adopt the
                        // server's page, toggle load-more, fill or empty the list, then replace
                        // the ads.
                        if (isRefresh) {
                            mRlRefreshLayout.finishRefresh();
                        } else {
                            mRlRefreshLayout.finishLoadMore();
                        }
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
                                    demandAdapter.notifyDataSetChanged();
                                } else {
                                    mData.addAll(blogComments);
                                    demandAdapter.notifyItemRangeInserted(mData.size() - blogComments.size(), blogComments.size());
                                }
                            } else {
                                if (isRefresh) {
                                    mData.clear();
                                    demandAdapter.notifyDataSetChanged();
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
                        } else {
                            mRlRefreshLayout.setVisibility(View.GONE);
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure handling is shared through onLoadFailed, which also undoes the
                        // load-more page step.
                        onLoadFailed(isRefresh);
                    }

                    @Override
                    public void onAccept(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Banner auto-play runs only between onStart and onStop.
        if (mBanner != null) {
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
            // The banner is released only when the fragment itself is destroyed, because the
            // cached mRootView and its banner are reused across view re-creation.
            mBanner.destroy();
        }
    }

    /**
     * Both events arrive on the main thread and cause the same reload as the first load: page 0
     * from whichever source the stored area code picks, replacing the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshBlogEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FireBlogEvent event) {
        loadData();
    }
}

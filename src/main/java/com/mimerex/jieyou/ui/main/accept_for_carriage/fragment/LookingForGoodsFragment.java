/*
 * Shows a pull-to-refresh, paged list of goods-seeking posts with an ad banner above it, and
 * routes taps on posts, avatars and message icons to other screens. On the first onCreateView the
 * views are found and wired, then loadData picks between two queries. If the departure and
 * destination codes stored in SpUtil are both empty, it uses the unfiltered findBlogsByType.
 * Otherwise it uses filterSearch. Both queries share currentPage, the mData list behind the
 * adapter and the adsList behind the banner, and each merges the server page into these in place.
 * Refresh and load-more reuse the same choice, and the two subscribed events rerun loadData.
 */
package com.mimerex.jieyou.ui.main.accept_for_carriage.fragment;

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
import com.mimerex.jieyou.api.request.ApiFindGoodsBlogsByCondition;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.api.utils.JsonUtils;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.FindBlogByTypeBean;
import com.mimerex.jieyou.model.databean.AdMediaJsonBean;
import com.mimerex.jieyou.model.event.FireBlogEvent;
import com.mimerex.jieyou.model.event.RefreshBlogEvent;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.accept_for_carriage.adapter.LookingForGoodsAdapter;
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
 * The list, banner and empty view are built only once, when mRootView is first inflated. After
 * that, only the query callbacks and the event handlers change what is shown.
 */
public class LookingForGoodsFragment extends BaseFragment {

    /**
     * Bundle keys read in onCreate from the arguments passed to newInstance(Bundle).
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private View mRootView;
    private SmartRefreshLayout mRlRefreshLayout;
    private Banner mBanner;
    private RecyclerView mRvSupply;

    /**
     * The adapter is given this exact list in initView, so the list is always changed in place and
     * then followed by a notify call; replacing the reference would detach it from the adapter.
     */
    private List<FindBlogByTypeBean.BlogCommentsBean> mData;
    private LookingForGoodsAdapter lookingForGoodsAdapter;
    /**
     * Zero-based page index for the next request. It is reset to 0 on refresh and incremented on
     * load-more, then overwritten with the page the server reports. On a failed load-more it is
     * decremented back so the same page is asked for again.
     */
    private int currentPage;
    /**
     * Backs bannerImageAdapter the same way mData backs the list adapter: it is cleared and
     * refilled in place when a response carries ads.
     */
    private List<FindBlogByTypeBean.AdsEntitysDTO> adsList;
    private BannerImageAdapter<FindBlogByTypeBean.AdsEntitysDTO> bannerImageAdapter;
    private FrameLayout mFlEmptyRoot;

    /**
     * Creates the fragment without arguments, so mParam1 and mParam2 stay null.
     */
    public static LookingForGoodsFragment newInstance() {
        return new LookingForGoodsFragment();
    }

    /**
     * Creates the fragment with the given bundle, from which onCreate reads the ARG_PARAM1 and
     * ARG_PARAM2 entries.
     */
    public static LookingForGoodsFragment newInstance(Bundle bundle) {
        LookingForGoodsFragment fragment = new LookingForGoodsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // mBanner is only assigned in findView, which runs later in onCreateView, so on a fresh
        // instance this check is skipped. initView registers the lifecycle observer in any case.
        if(mBanner != null){
            mBanner.addBannerLifecycleObserver(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            // Inflating and wiring happen only while mRootView is null. If the view is recreated,
            // the cached root is returned as is, without a second set of listeners or another
            // initial load.
            mRootView = inflater.inflate(R.layout.fragment_supply, container, false);
            findView();
            initView();
            initData();
            initListener();
            loadData();
        }
        return mRootView;
    }

    /**
     * Must run before initView and initListener, since both use these fields directly.
     */
    private void findView() {
        mRlRefreshLayout = (SmartRefreshLayout) mRootView.findViewById(R.id.rl_refresh_layout);
        mBanner = (Banner) mRootView.findViewById(R.id.banner);
        mRvSupply = (RecyclerView) mRootView.findViewById(R.id.rv_supply);
        mFlEmptyRoot = (FrameLayout)mRootView.findViewById(R.id.fl_empty_root);
    }

    /**
     * Attaches mData and adsList to their adapters while both lists are still empty. Later
     * responses fill the lists and notify the adapters.
     */
    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRvSupply.setLayoutManager(layoutManager);
        lookingForGoodsAdapter = new LookingForGoodsAdapter(mContext);
        mData = new ArrayList<>();
        lookingForGoodsAdapter.setData(mData);
        mRvSupply.setAdapter(lookingForGoodsAdapter);

        //适配banner
        adsList = new ArrayList<>();
        // Binds each ad by parsing its media JSON into a picture URL, a link and a link type.
        bannerImageAdapter = new BannerImageAdapter<FindBlogByTypeBean.AdsEntitysDTO>(adsList) {
            @Override
            public void onBindView(BannerImageHolder holder, FindBlogByTypeBean.AdsEntitysDTO data, int position, int size) {
                // The JSON is parsed again each time a banner page is bound, so a page shows
                // whatever its current adsMediaJson holds.
                AdMediaJsonBean adMediaJsonBean = JsonUtils.fromJson(data.getAdsMediaJson(), AdMediaJsonBean.class);
                // Rounded corners of 30 px are applied. If the picture fails to load, the
                // icon_banner_error image is shown instead.
                Glide.with(holder.itemView)
                        .load(adMediaJsonBean.getPic())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                        .error(R.mipmap.icon_banner_error)
                        .into(holder.imageView);
                // Ads with an empty link get no click listener, so tapping them does nothing.
                if(!TextUtils.isEmpty(adMediaJsonBean.getLink())){//跳转链接不为空
                    holder.itemView.setOnClickListener(new onFastDisableClickListener() {
                        @Override
                        protected void onUserClick(View v) {
                            // Even when a link is present, only link type 2 opens it, as a "url"
                            // extra passed to WebViewL1Activity; other types ignore the tap.
                            if(adMediaJsonBean.getLinkType() == 2){//跳转链接
                                Bundle bundle = new Bundle();
                                bundle.putString("url",adMediaJsonBean.getLink());
                                gotoActivity(WebViewL1Activity.class,bundle);
                            }
                        }
                    });
                }
            }
        };
        // Sets the adapter, ties banner start and stop to this fragment's lifecycle, and adds a
        // circle indicator.
        mBanner.setAdapter(bannerImageAdapter).addBannerLifecycleObserver(this).setIndicator(new CircleIndicator(mContext));
    }

    private void initData() {
    }

    private void initListener() {


        // Opens the post detail screen using the blogId and blogType of the tapped item. The
        // position indexes mData directly, so it must match the adapter's order.
        lookingForGoodsAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("blogId", mData.get(position).getBlogEntity().getBlogId());
                bundle.putInt("blogType", mData.get(position).getBlogEntity().getBlogType());
                gotoActivity(SupplyAndDemandDetailsActivity.class, bundle);
            }
        });

        // If nobody is logged in, the user is sent to LoginActivity. Otherwise a private RongIM
        // chat is opened with the post's author, using the author's user id as target and nickname
        // as title.
        lookingForGoodsAdapter.setOnMessageIconClickListener(new OnMessageIconClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                if(!App.isLogin()){
                    gotoActivity(LoginActivity.class);
                }else{
                    FindBlogByTypeBean.BlogCommentsBean model = mData.get(position);

                    Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                    String id = model.getUserEntity().getUserId();
                    String title = model.getUserEntity().getNickName();
                    //先刷新
                    UserInfo userInfo = new UserInfo(model.getUserEntity().getUserId(), model.getUserEntity().getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(model.getUserEntity().getUserId(),(model.getUserEntity().getUpdateTime()))));
                    // Stores the author's id, nickname and avatar URL in RongIM's user cache
                    // before the conversation starts, so the chat screen can show that name and
                    // avatar. The avatar URL is built from the user id and update time.
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    RongIM.getInstance().startConversation(mContext, conversationType, id, title, null);
                }
            }
        });

        //点击油币油级头像
        lookingForGoodsAdapter.setOnGotoUserOilClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                // Each field sits in its own try block. If one getter throws, for example because
                // the user entity is null, that extra is left out but the others are still added
                // and UserOilGroupActivity still opens, possibly with an empty bundle.
                try {
                    bundle.putString("userId",mData.get(position).getUserEntity().getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bundle.putString("updateTime",mData.get(position).getUserEntity().getUpdateTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bundle.putString("nickName",mData.get(position).getUserEntity().getNickName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bundle.putString("signature",mData.get(position).getUserEntity().getSignature());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gotoActivity(UserOilGroupActivity.class,bundle);
            }
        });

        // Refresh and load-more read both stored route codes again on every gesture. A filter
        // changed elsewhere therefore takes effect on the next pull, with no need to recreate the
        // fragment.
        mRlRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Moves to the next page before the request. For example, if the server last
                // reported page 1, this asks for page 2, and onError undoes the step if the
                // request fails.
                currentPage++;
                String destinationCode = SpUtil.getInstance(mContext).getLookingForGoodsDestinationCode();
                String placeOfDepartureCode = SpUtil.getInstance(mContext).getLookingForGoodsPlaceOfDepartureCode();
                if(TextUtils.isEmpty(destinationCode) && TextUtils.isEmpty(placeOfDepartureCode)){
                    findBlogsByType(false);
                }else{
                    filterSearch(false);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Also reset inside findBlogsByType and filterSearch when they are called with
                // true, so either path starts again from page 0.
                currentPage = 0;
                String destinationCode = SpUtil.getInstance(mContext).getLookingForGoodsDestinationCode();
                String placeOfDepartureCode = SpUtil.getInstance(mContext).getLookingForGoodsPlaceOfDepartureCode();
                if(TextUtils.isEmpty(destinationCode) && TextUtils.isEmpty(placeOfDepartureCode)){
                    findBlogsByType(true);
                }else{
                    filterSearch(true);
                }
            }
        });
    }

    /**
     * Both queries are refresh calls here, so the first page replaces the list. The event handlers
     * use this too to reload after a post changes.
     */
    private void loadData() {
        String destinationCode = SpUtil.getInstance(mContext).getLookingForGoodsDestinationCode();
        String placeOfDepartureCode = SpUtil.getInstance(mContext).getLookingForGoodsPlaceOfDepartureCode();
        if(TextUtils.isEmpty(destinationCode) && TextUtils.isEmpty(placeOfDepartureCode)){
            findBlogsByType(true);
        }else{
            filterSearch(true);
        }
    }

    /**
     * 请求列表
     */
    public void findBlogsByType(boolean isRefresh) {
        // Only a refresh resets the page. A load-more keeps the value that onLoadMore has already
        // advanced.
        if (isRefresh) currentPage = 0;
        HttpParams httpParams = new HttpParams();
        // The page number is sent from currentPage (the load-more listener advances it).
        httpParams.put("pageNumber", String.valueOf(currentPage),new boolean[0]);//页号,从0开始
        // Ten items per page. The load-more check compares against the size the server returns,
        // not against this string.
        httpParams.put("size", "10",new boolean[0]);//每页大小
        httpParams.put("blogType", "4",new boolean[0]);
        ApiFindBlogsByType.create().addParams(httpParams).start(new BaseApi.ApiObserver<FindBlogByTypeBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<FindBlogByTypeBean> response) {
                // The refresh or load-more indicator is stopped first, so it ends even when the
                // body below changes nothing.
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh();
                } else {
                    mRlRefreshLayout.finishLoadMore();
                }
                if (response.data != null) {
                    // The server's page number replaces the local counter, so later load-mores
                    // continue from what the server actually returned.
                    currentPage = response.data.getCurrentPage();//当前页
                    int pageSize = response.data.getSize();//每页大小
                    int total = response.data.getTotal();//总条数
                    //控制显示加载更多
                    if(currentPage * pageSize >= total){
                        // Load-more turns off once the pages seen so far cover the total. For
                        // example, with size 10 and total 25, page 2 gives 20 < 25 and keeps it
                        // on, while page 3 gives 30 >= 25 and turns it off.
                        mRlRefreshLayout.setEnableLoadMore(false);
                    }else{
                        mRlRefreshLayout.setEnableLoadMore(true);
                    }

                    List<FindBlogByTypeBean.BlogCommentsBean> blogComments = response.data.getBlogComments();//列表
                    // A non-empty page shows the list and hides the empty view. A refresh replaces
                    // mData, while a load-more appends to it.
                    if(blogComments != null && blogComments.size() > 0){
                        mRlRefreshLayout.setVisibility(View.VISIBLE);
                        mFlEmptyRoot.setVisibility(View.GONE);
                        if (isRefresh) {
                            mData.clear();
                            mData.addAll(blogComments);
                            lookingForGoodsAdapter.notifyDataSetChanged();
                        } else {
                            mData.addAll(blogComments);
                            // Only the new rows are announced. With 10 rows already shown and 10
                            // received, mData has 20 items, so the insert starts at index 10 with
                            // a count of 10.
                            lookingForGoodsAdapter.notifyItemRangeInserted(mData.size() - blogComments.size(), blogComments.size());
                        }
                    }else{
                        // An empty page only clears the list and shows the empty view on a
                        // refresh. An empty load-more leaves the rows already shown in place.
                        if(isRefresh){
                            mData.clear();
                            lookingForGoodsAdapter.notifyDataSetChanged();
                            mRlRefreshLayout.setVisibility(View.GONE);
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    List<FindBlogByTypeBean.AdsEntitysDTO> adsEntitys = response.data.getAdsEntitys();
                    // The banner is refilled only when the response has ads. Otherwise it is
                    // hidden, and adsList keeps its previous entries.
                    if(adsEntitys != null && adsEntitys.size() > 0){
                        mBanner.setVisibility(View.VISIBLE);
                        adsList.clear();
                        adsList.addAll(adsEntitys);
                        bannerImageAdapter.notifyDataSetChanged();
                    }else{
                        mBanner.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh();
                } else {
                    mRlRefreshLayout.finishLoadMore();
                    // The failed page is handed back, so the next load-more asks for the same page
                    // number again.
                    currentPage--;
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Same paging and merge rules as findBlogsByType, but the query sends the stored departure and
     * destination codes as sendAddress and receiveAddress. A missing response body or a failed
     * refresh also shows the empty view.
     */
    public void filterSearch(boolean isRefresh){
        if (isRefresh) currentPage = 0;
        // The codes are read again here rather than passed in, so each call uses what SpUtil holds
        // at that moment.
        String destinationCode = SpUtil.getInstance(mContext).getLookingForGoodsDestinationCode();
        String placeOfDepartureCode = SpUtil.getInstance(mContext).getLookingForGoodsPlaceOfDepartureCode();
        HttpParams httpParams = new HttpParams();
        httpParams.put("sendAddress",placeOfDepartureCode,new boolean[0]);
        httpParams.put("receiveAddress",destinationCode,new boolean[0]);
        // Sent as an int here, whereas findBlogsByType sends the same page value as a string.
        httpParams.put("pageNumber",currentPage,new boolean[0]);
        httpParams.put("size","10",new boolean[0]);
        ApiFindGoodsBlogsByCondition.create().addParams(httpParams).start(new BaseApi.ApiObserver<FindBlogByTypeBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<FindBlogByTypeBean> response) {
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh();
                } else {
                    mRlRefreshLayout.finishLoadMore();
                }
                if (response.data != null) {
                    // Same rule as in findBlogsByType: the server's page number replaces the local
                    // counter and decides whether load-more stays on.
                    currentPage = response.data.getCurrentPage();//当前页
                    int pageSize = response.data.getSize();//每页大小
                    int total = response.data.getTotal();//总条数
                    //控制显示加载更多
                    if(currentPage * pageSize >= total){
                        mRlRefreshLayout.setEnableLoadMore(false);
                    }else{
                        mRlRefreshLayout.setEnableLoadMore(true);
                    }
                    List<FindBlogByTypeBean.BlogCommentsBean> blogComments = response.data.getBlogComments();//列表
                    if(blogComments != null && blogComments.size() > 0){
                        mRlRefreshLayout.setVisibility(View.VISIBLE);
                        mFlEmptyRoot.setVisibility(View.GONE);
                        if (isRefresh) {
                            mData.clear();
                            mData.addAll(blogComments);
                            lookingForGoodsAdapter.notifyDataSetChanged();
                        } else {
                            // Appending keeps earlier pages. The inserted range starts at the old
                            // size, which is the new size minus the rows just added.
                            mData.addAll(blogComments);
                            lookingForGoodsAdapter.notifyItemRangeInserted(mData.size() - blogComments.size(), blogComments.size());
                        }
                    }else{
                        if(isRefresh){
                            mData.clear();
                            lookingForGoodsAdapter.notifyDataSetChanged();
                            mRlRefreshLayout.setVisibility(View.GONE);
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    List<FindBlogByTypeBean.AdsEntitysDTO> adsEntitys = response.data.getAdsEntitys();
                    if(adsEntitys != null && adsEntitys.size() > 0){
                        mBanner.setVisibility(View.VISIBLE);
                        adsList.clear();
                        adsList.addAll(adsEntitys);
                        bannerImageAdapter.notifyDataSetChanged();
                    }else{
                        mBanner.setVisibility(View.GONE);
                    }
                }else{
                    // Without a data body, the list is hidden and the empty view shown, whether
                    // this was a refresh or a load-more. mData itself is left unchanged.
                    mRlRefreshLayout.setVisibility(View.GONE);
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed refresh swaps to the empty view, but the rows in mData stay and become
                // visible again after the next successful non-empty response.
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh();
                    mRlRefreshLayout.setVisibility(View.GONE);
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                } else {
                    mRlRefreshLayout.finishLoadMore();
                    // Rolls back the increment that onLoadMore made, so the next load-more asks
                    // for this page again.
                    currentPage--;
                }
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Restarts banner scrolling whenever the fragment becomes visible again. The null check covers
     * the time before onCreateView has found the views.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mBanner != null) {
            mBanner.start();
        }
    }

    /**
     * Pauses banner scrolling while the fragment is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mBanner != null) {
            mBanner.stop();
        }
    }

    /**
     * Releases the banner's resources when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBanner != null) {
            mBanner.destroy();
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(RefreshBlogEvent event) {
        // Runs on the main thread, since loadData touches views through the query callbacks. It
        // reloads from page 0 with whichever query the stored route codes select.
        loadData();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(FireBlogEvent event) {
        // Handled the same way as RefreshBlogEvent: a full reload from the first page.
        loadData();
    }
}

/*
 * Shows one supply or demand post, with a header view (publisher, type badge, product, locations,
 * description, link, views and time) placed above the post's media rows in one RecyclerView.
 * onCreate reads the extras, shows the badge from the extra, and blogDetailById fetches the post;
 * on success showDetail fills blogEntity, userEntity, isFavorite and the two shared lists, while a
 * failure or network error shows the empty view and hides the more button. The header taps and the
 * more menu return early or stay out of reach until the post has loaded, so share, collect,
 * polish, delete and report always run against a loaded blogEntity. Chat, collect and report open
 * LoginActivity for users who are not logged in. Successful collect, polish and delete calls tell
 * other screens through EventBus events.
 */
package com.mimerex.jieyou.ui.main.supply_and_demand.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiBlogDetailById;
import com.mimerex.jieyou.api.request.ApiDeleteMyBlogById;
import com.mimerex.jieyou.api.request.ApiFavoriteBlog;
import com.mimerex.jieyou.api.request.ApiFireMyBlogById;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.api.utils.JsonUtils;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.BlogsDetailBean;
import com.mimerex.jieyou.model.apibean.CheckPostStatusBean;
import com.mimerex.jieyou.model.databean.BlogBean;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.model.event.CollectEvent;
import com.mimerex.jieyou.model.event.FireBlogEvent;
import com.mimerex.jieyou.model.event.RefreshBlogEvent;
import com.mimerex.jieyou.model.event.RefreshMyPublishEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.common.WebViewL1Activity;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.ui.main.mine.activity.UserOilGroupActivity;
import com.mimerex.jieyou.ui.main.publish.adapter.LocationOrCarInfoAdapter;
import com.mimerex.jieyou.ui.main.supply_and_demand.adapter.SupplyAndDemandDetailsAdapter;
import com.mimerex.jieyou.ui.main.supply_and_demand.fragment.MoreInfoDialogFragment;
import com.mimerex.jieyou.ui.mine.LoginActivity;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.TimeUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.CircleImageView;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.mimerex.jieyou.weiget.share.Share;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 信息详情
 * Extras: "blogId" (String) and "blogType" (int, 1 供应 2 需求 3 找车 4 找货). Loads the post with
 * ApiBlogDetailById and shows the post text above its media list (SupplyAndDemandDetailsAdapter).
 * The "更多" menu (MoreInfoDialogFragment) offers share, and collect/report on other users' posts
 * or polish/delete on the user's own post.
 */
public class SupplyAndDemandDetailsActivity extends BaseActivity {

    /**
     * The app's download page, shared together with the post's title and text.
     */
    private static final String SHARE_URL = "https://www.vendor.example/app.html";

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvTitle;
    /**
     * The more button is hidden when the post cannot be loaded and shown again by showDetail.
     */
    private FrameLayout mFlMore;
    private View mViewTitleLine;
    private RecyclerView mRvDetails;
    /**
     * Covers the list when loading fails; its text becomes the server's message or the network
     * error string.
     */
    private FrameLayout mFlEmptyRoot;
    private TextView mTvEmpty;

    // header
    private View mHeaderView;
    /**
     * Hidden when the detail carries no publisher.
     */
    private LinearLayout mLlUserRoot;
    private CircleImageView mIvUserHead;
    private TextView mTvUserName;
    private ImageView mIvEnterpriseCertification;
    private TextView mTvEnterpriseCertification;
    private TextView mTvUserOilGroup;
    private TextView mTvChat;
    private TextView mTvBlogType;
    private TextView mTvProductName;
    private RecyclerView mRvLocation;
    private TextView mTvDescription;
    private TextView mTvExtLink;
    private TextView mTvPublishTime;

    /**
     * Holds the header view plus one row per element of mData.
     */
    private SupplyAndDemandDetailsAdapter detailsAdapter;
    /**
     * Shared with the adapter (and handed whole to LookMediaActivity), so it is changed in place.
     */
    private List<UploadElementBean> mData = new ArrayList<>();
    private LocationOrCarInfoAdapter locationAdapter;
    /**
     * Rebuilt by showDetail with up to three entries: send address, receive address and transport
     * name.
     */
    private List<String> mLocationData = new ArrayList<>();
    /**
     * Created on first use and reused afterwards; its listener reads this activity's fields at the
     * moment of each tap.
     */
    private MoreInfoDialogFragment moreInfoDialogFragment;

    /**
     * Taken from the extras and sent as the detail request's "blogid".
     */
    private String blogId;
    /**
     * Starts as the extra, or 0 when the extras are missing, and is replaced by the loaded post's
     * type; it is also sent with FireBlogEvent.
     */
    private int blogType;
    /**
     * The loaded post; null until blogDetailById succeeds.
     */
    private BlogBean blogEntity;
    /**
     * Publisher of the post; it can stay null even after a successful load, so every header tap
     * checks it.
     */
    private BlogsDetailBean.UserEntityBean userEntity;
    /**
     * Whether the current user has collected this post; follows the answers of favoriteBlog.
     */
    private boolean isFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_supply_and_demand_details);
        // Order matters: views are found first, initView needs the extras and views, and loadData
        // starts the request last.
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
        mFlMore = findViewById(R.id.fl_more);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mRvDetails = findViewById(R.id.rv_details);
        // Set before the header is inflated against the list, which needs it for the header's LayoutParams.
        mRvDetails.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mFlEmptyRoot = findViewById(R.id.fl_empty_root);
        mTvEmpty = findViewById(R.id.tv_empty);

        // The header is inflated but not attached here; initView hands it to the adapter as its
        // header row.
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.activity_new_supply_and_demand_details_header, mRvDetails, false);
        mLlUserRoot = mHeaderView.findViewById(R.id.ll_user_root);
        mIvUserHead = mHeaderView.findViewById(R.id.iv_user_head);
        mTvUserName = mHeaderView.findViewById(R.id.tv_user_name);
        mIvEnterpriseCertification = mHeaderView.findViewById(R.id.iv_enterprise_certification);
        mTvEnterpriseCertification = mHeaderView.findViewById(R.id.tv_enterprise_certification);
        mTvUserOilGroup = mHeaderView.findViewById(R.id.tv_user_oil_group);
        mTvChat = mHeaderView.findViewById(R.id.tv_chat);
        mTvBlogType = mHeaderView.findViewById(R.id.tv_blog_type);
        mTvProductName = mHeaderView.findViewById(R.id.tv_product_name);
        mRvLocation = mHeaderView.findViewById(R.id.rv_location);
        mTvDescription = mHeaderView.findViewById(R.id.tv_description);
        mTvExtLink = mHeaderView.findViewById(R.id.tv_ext_link);
        mTvPublishTime = mHeaderView.findViewById(R.id.tv_publish_time);
    }

    private void initView() {
        // Without extras blogId stays null and blogType stays 0, and 0 hides the badge through the
        // else branch of showBlogType.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            blogId = bundle.getString("blogId");
            blogType = bundle.getInt("blogType");
        }
        // The type badge is shown from the extra straight away and replaced by the loaded value.
        showBlogType(blogType);

        detailsAdapter = new SupplyAndDemandDetailsAdapter(mContext);
        detailsAdapter.setData(mData);
        // This id from the extras is replaced by the loaded post's id in showDetail.
        detailsAdapter.setBlogId(blogId);
        detailsAdapter.addHeaderView(mHeaderView);
        mRvDetails.setAdapter(detailsAdapter);

        // Vertical scrolling is turned off so the wrapping location chips lay out in full inside
        // the header and the outer list does all the scrolling.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRvLocation.setLayoutManager(flexboxLayoutManager);
        locationAdapter = new LocationOrCarInfoAdapter(mContext);
        locationAdapter.setData(mLocationData);
        mRvLocation.setAdapter(locationAdapter);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // showMoreInfo does nothing until the post has loaded.
        mFlMore.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                showMoreInfo();
            }
        });

        mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The publisher is unknown until the detail loads, or when the response had no
                // user entity.
                if (userEntity == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("userId", userEntity.getUserId());
                gotoActivity(UserInfoActivity.class, bundle);
            }
        });

        // 发布者的油圈
        mTvUserOilGroup.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (userEntity == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("userId", userEntity.getUserId());
                bundle.putString("updateTime", userEntity.getUpdateTime());
                bundle.putString("nickName", userEntity.getNickName());
                bundle.putString("signature", userEntity.getSignature());
                gotoActivity(UserOilGroupActivity.class, bundle);
            }
        });

        // 私信发布者，需要先登录
        mTvChat.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (userEntity == null) {
                    return;
                }
                // Guests are sent to log in instead of chatting.
                if (!App.isLogin()) {
                    gotoActivity(LoginActivity.class);
                    return;
                }
                // The publisher's name and avatar go into RongIM's user cache before the private
                // conversation with them is opened.
                UserInfo userInfo = new UserInfo(userEntity.getUserId(), userEntity.getNickName(),
                        Uri.parse(PathMangerUtils.getUserHeadUrl(userEntity.getUserId(), userEntity.getUpdateTime())));
                RongIM.getInstance().refreshUserInfoCache(userInfo);
                RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.PRIVATE,
                        userEntity.getUserId(), userEntity.getNickName(), null);
            }
        });

        mTvExtLink.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (blogEntity == null || TextUtils.isEmpty(blogEntity.getExtLink())) {
                    return;
                }
                String url = blogEntity.getExtLink().trim();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                gotoActivity(WebViewL1Activity.class, bundle);
            }
        });
    }

    private void initData() {

    }

    private void loadData() {
        blogDetailById();
    }

    /**
     * 文章详情
     */
    private void blogDetailById() {
        HttpParams params = new HttpParams();
        params.put("blogid", blogId, new boolean[0]);
        // onAccept shows the progress dialog, and onNext, onError and onComplete each dismiss it.
        ApiBlogDetailById.create().addParams(params).start(new BaseApi.ApiObserver<BlogsDetailBean>() {
            @Override
            public void onAccept(Disposable disposable) {
                showProgressDialog();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<BlogsDetailBean> response) {
                dismissProgressDialog();
                // Only code 1 with both data and a blog entity counts as found; any other answer
                // is treated as a missing post.
                if (response.code == 1 && response.data != null && response.data.getBlogEntity() != null) {
                    showDetail(response.data);
                } else {
                    // The server's message replaces the empty text only when there is one;
                    // otherwise the text set in the layout stays.
                    if (!TextUtils.isEmpty(response.msg)) {
                        mTvEmpty.setText(response.msg);
                    }
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                    // Hiding the more button keeps share, collect and delete away from a post that
                    // did not load.
                    mFlMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                mTvEmpty.setText(getString(R.string.request_internet_exception));
                mFlEmptyRoot.setVisibility(View.VISIBLE);
                mFlMore.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        });
    }

    private void showDetail(BlogsDetailBean detail) {
        // blogEntity must be set before anything below calls isMine, which reads it.
        blogEntity = detail.getBlogEntity();
        userEntity = detail.getUserEntity();
        isFavorite = detail.isFavorite();
        blogType = blogEntity.getBlogType();
        mFlEmptyRoot.setVisibility(View.GONE);
        mFlMore.setVisibility(View.VISIBLE);

        showBlogType(blogType);
        mTvProductName.setText(blogEntity.getProductName());

        // Same order as the list rows: send address, receive address, then the vehicle/boat type.
        mLocationData.clear();
        // For example, a post with send and receive addresses but no transport name gives two
        // chips.
        if (!TextUtils.isEmpty(blogEntity.getSendAddressDisplay())) {
            mLocationData.add(blogEntity.getSendAddressDisplay());
        }
        if (!TextUtils.isEmpty(blogEntity.getReceiveAddressDisplay())) {
            mLocationData.add(blogEntity.getReceiveAddressDisplay());
        }
        if (!TextUtils.isEmpty(blogEntity.getTransportName())) {
            mLocationData.add(blogEntity.getTransportName());
        }
        // The chip list is hidden when all three values are empty.
        mRvLocation.setVisibility(mLocationData.size() > 0 ? View.VISIBLE : View.GONE);
        locationAdapter.notifyDataSetChanged();

        if (TextUtils.isEmpty(blogEntity.getBlogDescription())) {
            mTvDescription.setVisibility(View.GONE);
        } else {
            mTvDescription.setVisibility(View.VISIBLE);
            mTvDescription.setText(blogEntity.getBlogDescription());
        }
        if (TextUtils.isEmpty(blogEntity.getExtLink())) {
            mTvExtLink.setVisibility(View.GONE);
        } else {
            mTvExtLink.setVisibility(View.VISIBLE);
            mTvExtLink.setText(blogEntity.getExtLink());
        }
        // The views part and the time part are formatted into R.string.pv_and_publish_time; a view
        // count of 12 gives "浏览12次    " as the first argument.
        String pvAndPublishTime = String.format(getString(R.string.pv_and_publish_time),
                "浏览" + blogEntity.getViewCount() + "次    ",
                TimeUtils.getPublishTime(blogEntity.getUpdateTime(), "yyyy-MM-dd HH:mm:ss") + "发布");
        mTvPublishTime.setText(pvAndPublishTime);

        if (userEntity != null) {
            mLlUserRoot.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadUserHead(mContext, mIvUserHead, PathMangerUtils.getUserHeadUrl(userEntity.getUserId(), userEntity.getUpdateTime()));
            mTvUserName.setText(userEntity.getNickName());
            // Only the exact string "1" shows the certification icon and enterprise name; null or
            // any other value hides both.
            if ("1".equals(userEntity.getEnterpriseAuth())) {
                mIvEnterpriseCertification.setVisibility(View.VISIBLE);
                mTvEnterpriseCertification.setVisibility(View.VISIBLE);
                mTvEnterpriseCertification.setText(userEntity.getEnterpriseName());
            } else {
                mIvEnterpriseCertification.setVisibility(View.GONE);
                mTvEnterpriseCertification.setVisibility(View.GONE);
            }
            // No chat with oneself.
            mTvChat.setVisibility(isMine() ? View.GONE : View.VISIBLE);
        } else {
            mLlUserRoot.setVisibility(View.GONE);
        }

        List<UploadElementBean> elements = null;
        // An empty media JSON skips parsing, and a null parse result leaves the media list empty.
        if (!TextUtils.isEmpty(blogEntity.getBlogMediaJson())) {
            elements = JsonUtils.fromJson(blogEntity.getBlogMediaJson(), new TypeToken<List<UploadElementBean>>() {
            }.getType());
        }
        // The shared list is refilled in place rather than replaced.
        mData.clear();
        if (elements != null) {
            mData.addAll(elements);
        }
        // The adapter gets the loaded post's publisher and id, replacing the blogId it was given
        // from the extras.
        detailsAdapter.setUserId(blogEntity.getUserId());
        detailsAdapter.setBlogId(blogEntity.getBlogId());
        detailsAdapter.notifyDataSetChanged();
    }

    /**
     * Types 1 to 4 each set their own label, background and text color; any other value hides the
     * badge and returns before the closing setVisibility.
     */
    private void showBlogType(int type) {
        if (type == 1) {
            mTvBlogType.setText(getString(R.string.supply));
            mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_supply);
            mTvBlogType.setTextColor(getResources().getColor(R.color.color_FF6B06));
        } else if (type == 2) {
            mTvBlogType.setText(getString(R.string.demand));
            mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_demand);
            mTvBlogType.setTextColor(getResources().getColor(R.color.color_FF4F4D));
        } else if (type == 3) {
            mTvBlogType.setText(getString(R.string.looking_for_car));
            mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_looking_for_car);
            mTvBlogType.setTextColor(getResources().getColor(R.color.color_2A84F8));
        } else if (type == 4) {
            mTvBlogType.setText(getString(R.string.looking_for_goods));
            mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_looking_for_goods);
            mTvBlogType.setTextColor(getResources().getColor(R.color.color_17B96F));
        } else {
            mTvBlogType.setVisibility(View.GONE);
            return;
        }
        mTvBlogType.setVisibility(View.VISIBLE);
    }

    /**
     * Whether the loaded post was published by the current user (a guest's id is a random UUID,
     * so it never matches).
     */
    private boolean isMine() {
        return blogEntity != null && AppConfig.currentUserId != null && AppConfig.currentUserId.equals(blogEntity.getUserId());
    }

    /**
     * 更多操作：the dialog itself shows collect/report for other users' posts and polish/delete for
     * the user's own, and hands every tap back here.
     */
    private void showMoreInfo() {
        // Nothing is offered before the post has loaded.
        if (blogEntity == null) {
            return;
        }
        if (moreInfoDialogFragment == null) {
            moreInfoDialogFragment = new MoreInfoDialogFragment();
            moreInfoDialogFragment.setOnMoreInfoListener(new MoreInfoDialogFragment.OnMoreInfoListener() {
                @Override
                public void onShare() {
                    share();
                }

                @Override
                public void onPolish() {
                    // The same row is 擦亮 on the user's own post and 收藏/取消收藏 on others'.
                    if (isMine()) {
                        fireMyBlogById();
                    } else {
                        // Collecting needs a logged-in user.
                        if (!App.isLogin()) {
                            gotoActivity(LoginActivity.class);
                            return;
                        }
                        favoriteBlog();
                    }
                }

                @Override
                public void onDelete() {
                    // Deletion needs confirmation; the negative button only closes the dialog.
                    showCustomDialog(getString(R.string.sure_delete_this_blog), "tips_sure_and_cancel")
                            .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                    deleteMyBlogById();
                                }
                            });
                }

                @Override
                public void onReport() {
                    if (!App.isLogin()) {
                        gotoActivity(LoginActivity.class);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The reported user is the publisher of the post.
                    bundle.putString("userId", blogEntity.getUserId());
                    bundle.putString("blogId", blogEntity.getBlogId());
                    gotoActivity(ReportActivity.class, bundle);
                }
            });
        }
        // Showing a fragment that is already added would throw in the FragmentManager, so a second
        // tap while the dialog is open is ignored.
        if (moreInfoDialogFragment.isAdded()) {
            return;
        }
        // Publisher and favorite state are set again before each show, so the dialog reflects the
        // latest collect toggle.
        moreInfoDialogFragment.setUserId(blogEntity.getUserId());
        moreInfoDialogFragment.setIsFavorite(isFavorite);
        moreInfoDialogFragment.show(getSupportFragmentManager(), "more_info");
    }

    /**
     * 分享：the post's title and text with the app's page; the first picture of the post, if any,
     * is the share thumbnail.
     */
    private void share() {
        // Stays empty when the post has no picture; for media [video, image, image] the second
        // element gives the thumbnail.
        String imageUrl = "";
        for (UploadElementBean element : mData) {
            if ("image".equals(element.getType())) {
                imageUrl = PathMangerUtils.getBlogElementSmallUrl(blogEntity.getUserId(), element, blogEntity.getBlogId());
                break;
            }
        }
        Share.build(mContext)
                .setShareTitle(blogEntity.getProductName())
                .setShareImageUrl(imageUrl)
                .setShareContent(blogEntity.getBlogDescription())
                .setWeixinShareUrl(SHARE_URL)
                .setShareSucceedListener(new Share.Builder.ShareSucceedListener() {
                    @Override
                    public void shareSucceed(String file) {

                    }

                    @Override
                    public void clickPoster() {

                    }
                })
                .showShare(mContext);
    }

    /**
     * 收藏 / 取消收藏（同一接口切换）
     */
    private void favoriteBlog() {
        // No progress dialog is shown for this call; the result arrives only as a toast and the
        // new isFavorite value.
        HttpParams params = new HttpParams();
        params.put("blogid", blogEntity.getBlogId(), new boolean[0]);
        ApiFavoriteBlog.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onAccept(Disposable disposable) {

            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                // The server's message is toasted whether or not the call succeeded.
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastAlone.showToast(mContext, response.msg);
                }
                if (response.code == 1) {
                    // data "1" = now collected, "0" = removed; without data the state just flips.
                    if (!TextUtils.isEmpty(response.data)) {
                        isFavorite = "1".equals(response.data);
                    } else {
                        isFavorite = !isFavorite;
                    }
                    // Posted after each successful toggle so other screens can refresh their
                    // collect state.
                    EventBus.getDefault().post(new CollectEvent());
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastAlone.showToast(mContext, getString(R.string.request_internet_exception));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 擦亮：moves the user's own post back to the top of the lists.
     */
    private void fireMyBlogById() {
        HttpParams params = new HttpParams();
        // Reached only for the user's own post, through the more menu.
        params.put("blogid", blogEntity.getBlogId(), new boolean[0]);
        ApiFireMyBlogById.create().addParams(params).start(new BaseApi.ApiObserver<CheckPostStatusBean>() {
            @Override
            public void onAccept(Disposable disposable) {

            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<CheckPostStatusBean> response) {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastAlone.showToast(mContext, response.msg);
                }
                // canPublish false means the post was not polished (e.g. already polished today).
                if (response.code == 1 && response.data != null && response.data.getCanPublish()) {
                    // The event carries the loaded post's type.
                    EventBus.getDefault().post(new FireBlogEvent(blogType));
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastAlone.showToast(mContext, getString(R.string.request_internet_exception));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 删除自己的信息，成功后通知列表刷新并关闭本页
     */
    private void deleteMyBlogById() {
        HttpParams params = new HttpParams();
        // Reached only after the user confirms in the delete dialog.
        params.put("blogid", blogEntity.getBlogId(), new boolean[0]);
        ApiDeleteMyBlogById.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onAccept(Disposable disposable) {
                showProgressDialog();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastAlone.showToast(mContext, response.msg);
                }
                if (response.code == 1) {
                    // MyPublishActivity drops the row by id; the post lists reload.
                    EventBus.getDefault().post(new RefreshMyPublishEvent(blogEntity.getBlogId()));
                    EventBus.getDefault().post(new RefreshBlogEvent());
                    // The page closes only on success; on failure it stays open with the server's
                    // message.
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastAlone.showToast(mContext, getString(R.string.request_internet_exception));
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        });
    }
}

/*
 * Shows one user's profile and their paged list of posts, with inline video playback, commenting
 * and comment deletion. The profile header is filled from the launching intent's extras, and the
 * list grows through the getMyBlogs request, driven by pull-to-refresh and load-more. Comment
 * send, reply and delete callbacks store the target row in currentBlogPosition before calling the
 * server, and the success handler later reads that field to update the matching row in mData.
 * Scrolling to idle starts or pauses the video views in visible rows, and tapping the avatar opens
 * a square, touchable enlarged copy that back or its close button shrinks again.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddComment;
import com.mimerex.jieyou.api.request.ApiDeleteComment;
import com.mimerex.jieyou.api.request.ApiGetUserBlogs;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserBlogsBean;
import com.mimerex.jieyou.model.databean.BlogCommentEntityBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.mine.fragment.CommentDialogFragment;
import com.mimerex.jieyou.ui.main.publish.adapter.MyPublishAdapter;
import com.mimerex.jieyou.ui.main.supply_and_demand.activity.SupplyAndDemandDetailsActivity;
import com.mimerex.jieyou.utils.AnimationUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.CropPhotoView;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.OnReplyCommentListener;
import com.mimerex.jieyou.weiget.listener.AppBarStateChangeListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的油圈
 */
public class UserOilGroupActivity extends BaseActivity {
    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private SmartRefreshLayout mRlRefreshLayout;
    private ImageView mIvUserBg;
    private ImageView mIvUserHead;
    private TextView mTvUserName;
    private TextView mTvSignature;
    private RecyclerView mRvOliGroup;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mTooLayout;
    private Toolbar mToolbar;
    private FrameLayout mFlEmptyRoot;
    private FrameLayout mFlHeadMaxRoot;
    private CropPhotoView mIvHeadMax;
    private FrameLayout mFlBackHead;
    private ImageView mIvBackHead;
    /**
     * Page index sent as pageNumber; it starts at 0, is reset to 0 on refresh, is incremented
     * before a load-more request and is overwritten by the page number the server reports.
     */
    private int currentPage;
    private MyPublishAdapter oliGroupAdapter;
    /**
     * Rows shown by the list; refresh replaces its contents and load-more appends, and comment
     * changes edit the nested comment list of one row in place.
     */
    private List<GetUserBlogsBean.BlogCommentsBean> mData;
    /**
     * Row index of the post whose comment is being added or deleted; it is written in the adapter
     * callbacks and read later, when the server response arrives.
     */
    private int currentBlogPosition;
    /**
     * Replaced with a new dialog on every comment or reply tap, so each dialog carries its own
     * send callback bound to the tapped row.
     */
    private CommentDialogFragment commentDialogFragment;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Id of the user whose posts are listed, read from the intent extras and sent with every page
     * request.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup steps run in this order because initView builds the adapter that initListener
        // attaches callbacks to, and the first page is requested only after both exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_oil_group);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the enlarged avatar overlay is showing, Back shrinks it and consumes the key
        // instead of closing the screen; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFlHeadMaxRoot.isShown()) {
            AnimationUtils.doScaleMin(mFlHeadMaxRoot);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void findView() {
        mFlBack = (FrameLayout) findViewById(R.id.fl_back);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mRlRefreshLayout = (SmartRefreshLayout) findViewById(R.id.rl_refresh_layout);
        mIvUserBg = (ImageView) findViewById(R.id.iv_user_bg);
        mIvUserHead = (ImageView) findViewById(R.id.iv_user_head);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvSignature = (TextView) findViewById(R.id.tv_signature);
        mRvOliGroup = (RecyclerView) findViewById(R.id.rv_oli_group);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mTooLayout = (CollapsingToolbarLayout) findViewById(R.id.too_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mFlEmptyRoot = (FrameLayout) findViewById(R.id.fl_empty_root);
        mFlHeadMaxRoot = (FrameLayout) findViewById(R.id.fl_head_max_root);
        mIvHeadMax = (CropPhotoView) findViewById(R.id.iv_head_max);
        mFlBackHead = (FrameLayout) findViewById(R.id.fl_back_head);
        mIvBackHead = (ImageView) findViewById(R.id.iv_back_head);

    }

    private void initView() {

        Bundle bundle = getIntent().getExtras();
        // The intent must carry these extras; userId and updateTime together form the avatar and
        // background image addresses.
        userId = bundle.getString("userId");
        String updateTime = bundle.getString("updateTime");
        String nickName = bundle.getString("nickName");
        String signature = bundle.getString("signature");
        mTvUserName.setText(nickName);
        mTvSignature.setText(signature);

        // The enlarged avatar view is forced to a square as wide as the screen, reusing its
        // existing layout params when it has them.
        ViewGroup.LayoutParams layoutParams = mIvHeadMax.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = UIHelper.getScreenWidth();
            layoutParams.width = UIHelper.getScreenWidth();
        } else {
            layoutParams = new ViewGroup.LayoutParams(UIHelper.getScreenWidth(), UIHelper.getScreenWidth());
        }
        mIvHeadMax.setLayoutParams(layoutParams);
        ImageLoadUtils.loadHeadRound(mContext, mIvUserHead, PathMangerUtils.getUserHeadUrl(userId, updateTime));
        // The full avatar is loaded as a bitmap so it can be handed to the crop view once ready.
        ImageLoadUtils.loadUserHeadAsBitmap(mContext, mIvHeadMax, PathMangerUtils.getUserHeadUrl(userId, updateTime), new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // The crop view is sized to the same square before receiving the bitmap with its
                // real pixel dimensions; returning false lets Glide also deliver the image to its
                // target as usual.
                mIvHeadMax.setCropViewWidthAndHeight(UIHelper.getScreenWidth(), UIHelper.getScreenWidth(), 1f, 1080, 1080);
                mIvHeadMax.setBitmap(true, resource, 0, mIvHeadMax.getAdjustParam(), resource.getWidth(), resource.getHeight());

                return false;
            }
        });
        ImageLoadUtils.loadUserBg(mContext, mIvUserBg, PathMangerUtils.getUserBgUrl(userId, updateTime));

        // Vertical, non-reversed layout; the scroll listener below asks this manager for the first
        // and last visible positions.
        linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRvOliGroup.setLayoutManager(linearLayoutManager);
        oliGroupAdapter = new MyPublishAdapter(mContext);
        mData = new ArrayList<>();
        // The cast holds because mData is created as an ArrayList just above.
        oliGroupAdapter.setData((ArrayList<GetUserBlogsBean.BlogCommentsBean>) mData);
        mRvOliGroup.setAdapter(oliGroupAdapter);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRvOliGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // When scrolling stops, each visible row with a video view is checked: a fully visible
            // video that is not playing gets a fixed video address and starts once prepared, or
            // simply resumes if an address is already set. A video that is only partly visible and
            // playing is paused. Finding a playing, fully visible video, or pausing one, returns
            // at once, which also skips the super call and the rest of the rows.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    //获得最后一个可见view的位置
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    // The scan runs from the first visible position up to and including the last
                    // visible one.
                    for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                        View currentView = linearLayoutManager.findViewByPosition(i);
                        if (currentView != null) {
                            VideoView videoView = currentView.findViewById(R.id.video_view);
                            // Rows without a video view are skipped.
                            if (videoView == null) {
                                continue;
                            }
                            if (isCompleteVisible(videoView) && currentView.getVisibility() == View.VISIBLE) {
                                if (videoView.isPlaying()) {
                                    return;
                                }
                                if (videoView.getVideoUri() == null) {
                                    videoView.setVisibility(View.VISIBLE);
                                    videoView.setVideoURI(Uri.parse("http://pgc.qcdn.xiaodutv.com/767206063_544449977_20210325152206.mp4"));
                                    videoView.setOnPreparedListener(new OnPreparedListener() {
                                        @Override
                                        public void onPrepared() {
                                            videoView.start();
                                        }
                                    });
                                } else {
                                    videoView.start();
                                }
                            } else {
                                if (videoView.isPlaying()) {
                                    videoView.pause();
                                    return;
                                }
                            }
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        mRlRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request, and onError steps it back if the
                // request fails.
                currentPage++;
                getMyBlogs(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts from page 0 and replaces the list instead of appending.
                currentPage = 0;
                getMyBlogs(true);
            }
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The toolbar fades from clear to opaque white as the bar collapses. For example,
                // an offset of -150 with a total scroll range of 300 gives a ratio of 0.5 and an
                // alpha of 127.
                float absOffset = Math.abs(verticalOffset * 1.0f);
                float offsetRatio = absOffset / appBarLayout.getTotalScrollRange();
                mToolbar.setBackgroundColor(changeAlpha(Color.WHITE, offsetRatio));
            }
        });

        // A second offset listener only swaps the back icon: black when fully collapsed, white
        // when expanded or in any other state.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout mAppBarLayout, State state) {
                switch (state) {
                    case EXPANDED:
                        mIvBack.setImageResource(R.mipmap.icon_back_white);
                        break;
                    case COLLAPSED:
                        mIvBack.setImageResource(R.mipmap.icon_back_black);
                        break;
                    default:
                        mIvBack.setImageResource(R.mipmap.icon_back_white);
                }
            }
        });

        oliGroupAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View itemView, int position) {
                Bundle bundle = new Bundle();
                // The clicked post's id and type are passed to the details screen.
                bundle.putString("blogId", mData.get(position).getBlogEntity().getBlogId());
                bundle.putInt("blogType", mData.get(position).getBlogEntity().getBlogType());
                gotoActivity(SupplyAndDemandDetailsActivity.class, bundle);
            }
        });

        oliGroupAdapter.setOnCommentClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View itemView, int position) {
                commentDialogFragment = new CommentDialogFragment();
                commentDialogFragment.setOnSendCommentListener(new CommentDialogFragment.OnSendCommentListener() {
                    @Override
                    public void onSendComment(String content) {
                        // The row is recorded only when the user sends, so the response handler in
                        // addComment knows which post to append the comment to.
                        currentBlogPosition = position;
                        // A top-level comment goes out with an empty target user id and name.
                        addComment(mData.get(position).getBlogEntity().getBlogId(), "", content, "");
                    }
                });
                if (!commentDialogFragment.isAdded()) {
                    commentDialogFragment.show(getSupportFragmentManager(), "");
                }
            }
        });

        oliGroupAdapter.setOnReplyCommentListener(new OnReplyCommentListener() {
            @Override
            public void replyComment(int blogPosition, BlogCommentEntityBean commentEntityBean) {
                commentDialogFragment = new CommentDialogFragment();
                commentDialogFragment.setOnSendCommentListener(new CommentDialogFragment.OnSendCommentListener() {
                    @Override
                    public void onSendComment(String content) {
                        currentBlogPosition = blogPosition;
                        // A reply targets the author of the tapped comment, whose name is also
                        // shown in the dialog.
                        addComment(mData.get(blogPosition).getBlogEntity().getBlogId(), commentEntityBean.getFromUserId(), content, commentEntityBean.getFromUserName());
                    }
                });
                commentDialogFragment.setReplyName(commentEntityBean.getFromUserName());
                if (!commentDialogFragment.isAdded()) {
                    commentDialogFragment.show(getSupportFragmentManager(), "");
                }
            }
        });

        oliGroupAdapter.setOnDeleteCommentListener(new OnReplyCommentListener() {
            @Override
            public void replyComment(int blogPosition, BlogCommentEntityBean commentEntityBean) {
                // The row is recorded before the request, so the delete response handler searches
                // that post's comments.
                currentBlogPosition = blogPosition;
                deleteComment(commentEntityBean);
            }
        });
        mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The avatar uses a click listener meant to block fast repeated taps before
                // opening the enlarged overlay.
                AnimationUtils.doScaleMax(mFlHeadMaxRoot);
            }
        });
        mFlHeadMaxRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch on the overlay is forwarded to the crop view so it can be dragged or
                // zoomed; returning false lets the overlay's own click handling still run.
                mIvHeadMax.dispatchTouchEvent(motionEvent);
                return false;
            }
        });
        // The empty click listener makes the overlay clickable, so it takes touches itself and
        // they do not reach the views below it.
        mFlHeadMaxRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mFlBackHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtils.doScaleMin(mFlHeadMaxRoot);
            }
        });
    }

    /**
     * Keeps the color's red, green and blue and scales its alpha by fraction, truncating toward
     * zero. With white and 0.5, alpha becomes (int)(255 * 0.5) = 127; a fraction of 0 gives a
     * fully clear color and 1 keeps the original alpha.
     */
    public int changeAlpha(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(alpha, red, green, blue);
    }

    private void initData() {

    }

    private void loadData() {
        getMyBlogs(true);
    }


    /**
     * True only when the on-screen clipped rectangle of the view is at least as large as its
     * measured size in both directions; a view with no visible area makes getGlobalVisibleRect
     * return false, so the result is false.
     */
    public boolean isCompleteVisible(View view) {
        Rect rect = new Rect();
        boolean localVisibleRect = view.getGlobalVisibleRect(rect);
        if (localVisibleRect) {
            return rect.width() >= view.getMeasuredWidth() && rect.height() >= view.getMeasuredHeight();
        } else {
            return false;
        }
    }

    /**
     * 添加评论
     *
     * @param blogId
     * @param commentContent
     */
    private void addComment(String blogId, String toUserId, String commentContent, String toUserName) {
        HttpParams httpParams = new HttpParams();
        // The current user is the sender; the blog id is sent under the key blogid as written.
        httpParams.put("fromUserId", AppConfig.currentUserId);
        httpParams.put("toUserId", toUserId);
        httpParams.put("blogid", blogId);
        httpParams.put("commentContent", commentContent);
        ApiAddComment.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> baseResponse) {
                        // Only a response code of 1 counts as success; any other code, and any
                        // request error, leaves the list unchanged.
                        if (baseResponse.code == 1) {
                            // On success the new comment is built locally from the sent values and
                            // the current user's nickname, appended to the recorded post's
                            // comments, and that one row is redrawn.
                            BlogCommentEntityBean blogCommentEntityBean = new BlogCommentEntityBean();
                            blogCommentEntityBean.setBlogId(blogId);
                            blogCommentEntityBean.setCommentContent(commentContent);
                            // The locally built comment gets the comment id the server returned.
                            blogCommentEntityBean.setCommentId(baseResponse.data);
                            blogCommentEntityBean.setFromUserId(AppConfig.currentUserId);
                            blogCommentEntityBean.setToUserId(toUserId);
                            blogCommentEntityBean.setFromUserName(UserInfoUtils.getNickName());
                            blogCommentEntityBean.setToUserName(toUserName);
                            mData.get(currentBlogPosition).getBlogCommentEntities().add(blogCommentEntityBean);
                            oliGroupAdapter.notifyItemChanged(currentBlogPosition);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }


                    @Override
                    public void onAccept(Disposable disposable) {

                    }
                });
    }


    /**
     * 删除评论
     *
     * @param commentEntityBean
     */
    private void deleteComment(BlogCommentEntityBean commentEntityBean) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("loginUserId", AppConfig.currentUserId);
        httpParams.put("commentId", commentEntityBean.getCommentId());
        ApiDeleteComment.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> baseResponse) {
                        // On success the recorded post's comments are scanned for the first entry
                        // with the same comment id, and that entry is removed. If none matches,
                        // position stays -1 and nothing changes.
                        if (baseResponse.code == 1) {
                            int position = -1;
                            for (int i = 0; i < mData.get(currentBlogPosition).getBlogCommentEntities().size(); i++) {
                                if (mData.get(currentBlogPosition).getBlogCommentEntities().get(i).getCommentId().equals(commentEntityBean.getCommentId())) {
                                    position = i;
                                    break;
                                }
                            }
                            if (position != -1) {
                                mData.get(currentBlogPosition).getBlogCommentEntities().remove(position);
                                // Only the one post row is redrawn, because the comment lives
                                // inside that row.
                                oliGroupAdapter.notifyItemChanged(currentBlogPosition);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }


                    @Override
                    public void onAccept(Disposable disposable) {

                    }
                });
    }

    /**
     * 我的发布----内容
     */
    private void getMyBlogs(boolean isRefresh) {
        HttpParams httpParams = new HttpParams();
        // Each request asks for 10 posts of the given user at the current page.
        httpParams.put("pageNumber", String.valueOf(currentPage));
        httpParams.put("size", "10");
        httpParams.put("userId", userId);
        ApiGetUserBlogs.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<GetUserBlogsBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is registered with the base activity, unlike the
                        // comment requests.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<GetUserBlogsBean> baseResponse) {
                        // The spinner that started this request is stopped first, whatever the
                        // response holds.
                        if (isRefresh) {
                            mRlRefreshLayout.finishRefresh();
                        } else {
                            mRlRefreshLayout.finishLoadMore();
                        }
                        if (baseResponse.data != null) {
                            // Load-more stays enabled only while the pages seen so far cover fewer
                            // than the total. For example, page 2 with size 10 and total 25 gives
                            // 20 < 25, so it stays on; page 3 gives 30 >= 25, so it turns off.
                            currentPage = baseResponse.data.getCurrentPage();
                            int size = baseResponse.data.getSize();
                            int total = baseResponse.data.getTotal();
                            if (currentPage * size >= total) {
                                mRlRefreshLayout.setEnableLoadMore(false);
                            } else {
                                mRlRefreshLayout.setEnableLoadMore(true);
                            }
                            List<GetUserBlogsBean.BlogCommentsBean> blogCommentsBeans = baseResponse.data.getBlogComments();
                            if (blogCommentsBeans != null && blogCommentsBeans.size() > 0) {
                                mFlEmptyRoot.setVisibility(View.GONE);
                                mRlRefreshLayout.setVisibility(View.VISIBLE);
                                // Refresh replaces all rows. Load-more appends and announces only
                                // the new range: with 10 rows already present and 10 new ones, the
                                // insert starts at 20 - 10 = 10 with a count of 10.
                                if (isRefresh) {
                                    mData.clear();
                                    mData.addAll(blogCommentsBeans);
                                    oliGroupAdapter.notifyDataSetChanged();
                                } else {
                                    mData.addAll(blogCommentsBeans);
                                    oliGroupAdapter.notifyItemRangeInserted(mData.size() - blogCommentsBeans.size(), blogCommentsBeans.size());
                                }
                            } else {
                                // An empty refresh clears the list but keeps the list layout
                                // visible; an empty load-more page changes nothing.
                                if (isRefresh) {
                                    mData.clear();
                                    oliGroupAdapter.notifyDataSetChanged();
                                    mFlEmptyRoot.setVisibility(View.GONE);
                                    mRlRefreshLayout.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            // A response with no data at all hides the list layout and shows the
                            // empty placeholder instead.
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                            mRlRefreshLayout.setVisibility(View.GONE);

                        }

                    }

                    @Override
                    public void onAccept(Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A request error closes the spinner and shows the empty placeholder only
                        // when no rows are loaded; the refresh layout stays so it can be pulled again.
                        if (isRefresh) {
                            mRlRefreshLayout.finishRefresh();
                        } else {
                            // Stepping the page back means the next load-more asks for the same
                            // page again.
                            currentPage--;
                            mRlRefreshLayout.finishLoadMore();
                        }
                        if (mData.isEmpty()) {
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

}

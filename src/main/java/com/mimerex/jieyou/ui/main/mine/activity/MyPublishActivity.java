/*
 * Shows the signed-in user's profile header and a paged list of their own posts, and lets them
 * comment on, reply to and delete comments on those posts. onCreate binds the views, configures
 * them, attaches listeners and then loads page 0. getMyBlogs fills the shared mData list, and the
 * comment callbacks change the same list before notifying the adapter. Tapping the background
 * image starts an album or camera flow whose result returns as a SelectLocalPhotoEvent and is
 * uploaded to object storage. Event-bus messages can remove one post from the list or reload the
 * whole list.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddComment;
import com.mimerex.jieyou.api.request.ApiDeleteComment;
import com.mimerex.jieyou.api.request.ApiGetMyBlogs;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.ConfigApplication;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserBlogsBean;
import com.mimerex.jieyou.model.databean.BlogCommentEntityBean;
import com.mimerex.jieyou.model.event.FireBlogEvent;
import com.mimerex.jieyou.model.event.RefreshMyPublishEvent;
import com.mimerex.jieyou.model.event.SelectLocalPhotoEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.media.activity.ChooseLocalPhotoActivity;
import com.mimerex.jieyou.ui.main.media.activity.CropLocalPhotoActivity;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.mine.fragment.CommentDialogFragment;
import com.mimerex.jieyou.ui.main.mine.fragment.UpdateUserIconDialogFragment;
import com.mimerex.jieyou.ui.main.publish.adapter.MyPublishAdapter;
import com.mimerex.jieyou.ui.main.supply_and_demand.activity.SupplyAndDemandDetailsActivity;
import com.mimerex.jieyou.utils.AnimationUtils;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.BitmapUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.PermissionsUtils;
import com.mimerex.jieyou.utils.ToastAlone;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的发布
 */

public class MyPublishActivity extends BaseActivity {


    /**
     * Request code used when the camera is launched, so onActivityResult can tell the camera
     * result apart from other results.
     */
    private static final int REQUEST_PHOTOGRAPH = 892;
    private FrameLayout mFlBack;
    private ImageView mIvUserHead;
    private TextView mTvUserName;
    private TextView mTvSignature;
    private RecyclerView mRvOliGroup;
    /**
     * Posts currently on screen. This list is handed to the adapter in initView, and each handler
     * changes it and then sends the matching notify call.
     */
    private List<GetUserBlogsBean.BlogCommentsBean> mData;
    private MyPublishAdapter oliGroupAdapter;
    private CollapsingToolbarLayout mTooLayout;
    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private ImageView mIvBack;
    private ImageView mIvUserBg;
    private SmartRefreshLayout mRlRefreshLayout;
    /**
     * Page index for the next request. onRefresh and loadData reset it to 0 and onLoadMore
     * increments it, while a successful response overwrites it with the page the server reports.
     */
    private int currentPage;
    private UpdateUserIconDialogFragment updateUserIconDialogFragment;
    /**
     * Target file for the camera capture. It is set only in the photograph flow and deleted once
     * the capture is cancelled or the cropped result arrives.
     */
    private File mPhotoFile;
    /**
     * Path of the chosen background image, taken from SelectLocalPhotoEvent and read by
     * uploadUserBg.
     */
    private String userIconPath;
    private FrameLayout mFlEmptyRoot;
    private FrameLayout mFlHeadMaxRoot;
    private CropPhotoView mIvHeadMax;
    private FrameLayout mFlBackHead;
    private ImageView mIvBackHead;
    private CommentDialogFragment commentDialogFragment;
    /**
     * Index in mData of the post whose comment is being added or deleted. The response handlers of
     * addComment and deleteComment read it when the reply arrives.
     */
    private int currentBlogPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run first because every later init step reads the view fields. initView
        // must also run before initListener, because initListener attaches callbacks to the
        // adapter that initView creates.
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
        // When the enlarged head overlay is not showing, the back key falls through to the default
        // handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFlHeadMaxRoot.isShown()) {//当大图在显示时，返回键应该是隐藏放大的图片
                AnimationUtils.doScaleMin(mFlHeadMaxRoot);
                return true;//代表消费掉了本次事件
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void findView() {
        mRlRefreshLayout = (SmartRefreshLayout) findViewById(R.id.rl_refresh_layout);
        mIvUserBg = (ImageView) findViewById(R.id.iv_user_bg);
        mFlBack = (FrameLayout) findViewById(R.id.fl_back);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvUserHead = (ImageView) findViewById(R.id.iv_user_head);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvSignature = (TextView) findViewById(R.id.tv_signature);
        mRvOliGroup = (RecyclerView) findViewById(R.id.rv_oli_group);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mTooLayout = (CollapsingToolbarLayout) findViewById(R.id.too_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mFlEmptyRoot = findViewById(R.id.fl_empty_root);
        mFlHeadMaxRoot = findViewById(R.id.fl_head_max_root);
        mIvHeadMax = findViewById(R.id.iv_head_max);
        mFlBackHead = findViewById(R.id.fl_back_head);
        mIvBackHead = findViewById(R.id.iv_back_head);
    }

    private void initView() {
        mTvUserName.setText(UserInfoUtils.getNickName());
        mTvSignature.setText(UserInfoUtils.getSignature());
        // The enlarged head view is forced to a square as wide as the screen. If the view has no
        // layout params yet, new ones are created with that size.
        ViewGroup.LayoutParams layoutParams = mIvHeadMax.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = UIHelper.getScreenWidth();
            layoutParams.height = UIHelper.getScreenWidth();
        } else {
            layoutParams = new ViewGroup.LayoutParams(UIHelper.getScreenWidth(), UIHelper.getScreenWidth());
        }
        mIvHeadMax.setLayoutParams(layoutParams);
        // Both head loads and the background load pass the current server update id to
        // PathMangerUtils, so a new id from uploadUserBg changes the arguments used for later
        // URLs.
        ImageLoadUtils.loadHeadRound(mContext, mIvUserHead, PathMangerUtils.
                getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()));
        ImageLoadUtils.loadUserHeadAsBitmap(mContext, mIvHeadMax,
                PathMangerUtils.getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()),
                new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The crop view is sized only once the bitmap has arrived, so setBitmap
                        // gets the decoded width and height of the real image.
                        mIvHeadMax.setCropViewWidthAndHeight(UIHelper.getScreenWidth(), UIHelper.getScreenWidth(), 1f, 1080, 1080);
                        mIvHeadMax.setBitmap(true, resource, 0, mIvHeadMax.getAdjustParam(), resource.getWidth(), resource.getHeight());
                        // Returning false lets Glide still deliver the bitmap to the target after
                        // the crop view has been set up.
                        return false;
                    }
                });
        ImageLoadUtils.loadUserBg(mContext, mIvUserBg, PathMangerUtils.
                getUserBgUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRvOliGroup.setLayoutManager(linearLayoutManager);
        // Adapter and list are created here, before initListener registers the item, comment,
        // reply and delete callbacks on the adapter.
        oliGroupAdapter = new MyPublishAdapter(mContext);
        mData = new ArrayList<>();
        oliGroupAdapter.setData(mData);
        mRvOliGroup.setAdapter(oliGroupAdapter);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRlRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page counter is bumped before the request. The onError handler of getMyBlogs
                // undoes the bump when a load-more fails.
                currentPage++;
                getMyBlogs(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 0;
                getMyBlogs(true);
            }
        });
        mIvUserBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and its two listeners attached only the first time. Later
                // taps reuse the same instance and only show it again.
                if (updateUserIconDialogFragment == null) {
                    updateUserIconDialogFragment = UpdateUserIconDialogFragment.newInstance();
                    updateUserIconDialogFragment.setOnChooseFromAlbumListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                            PermissionsUtils.getInstance().chekPermissions(mContext, permissions, new PermissionsUtils.IPermissionsResult() {
                                @Override
                                public void passPermissions() {
                                    Bundle bundle = new Bundle();
                                    // The type value 488 is passed unchanged to
                                    // ChooseLocalPhotoActivity, and the chosen image comes back
                                    // later through the SelectLocalPhotoEvent handler.
                                    bundle.putInt("type", 488);
                                    gotoActivity(ChooseLocalPhotoActivity.class, bundle);
                                }

                                @Override
                                public void forbitPermissions() {
                                    showCustomDialog("必须允许读写权限，否则不能读取文件", "tips_setting")
                                            .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                                @Override
                                                public void onClick(CustomDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            }).setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                        @Override
                                        public void onClick(CustomDialog dialog) {
                                            // A package: URI opens this app's own details page in
                                            // system settings, where the user can grant the denied
                                            // permission by hand.
                                            Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                            mContext.startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    });

                    updateUserIconDialogFragment.setOnPhotographListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                            PermissionsUtils.getInstance().chekPermissions(mContext, permissions, new PermissionsUtils.IPermissionsResult() {
                                @Override
                                public void passPermissions() {
                                    if (BitmapUtils.hasCamera(mContext)) {
                                        // The app-specific external files directory is created if
                                        // it is missing, so the camera app has somewhere to write
                                        // photograph.png.
                                        String mPhotoPath = getExternalFilesDir(null).getAbsolutePath();
                                        File file = new File(mPhotoPath);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        mPhotoFile = new File(getExternalFilesDir(null).getAbsolutePath(), "photograph.png");
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, "com.mimerex.jieyou.fileprovider", mPhotoFile));
                                        } else {
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                                        }
                                        // The outcome is handled in onActivityResult under
                                        // REQUEST_PHOTOGRAPH.
                                        startActivityForResult(intent, REQUEST_PHOTOGRAPH);
                                    } else {
                                        ToastAlone.showToast(mContext, "没有可用的相机，请选择从相册选择");
                                    }
                                }

                                @Override
                                public void forbitPermissions() {
                                    showCustomDialog("必须允许相机权限，否则不能拍照", "tips_setting")
                                            .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                                @Override
                                                public void onClick(CustomDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            }).setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                        @Override
                                        public void onClick(CustomDialog dialog) {
                                            Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                            mContext.startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
                // The fragment's simple class name is used as the fragment manager tag.
                updateUserIconDialogFragment.show(mContext.getSupportFragmentManager(), updateUserIconDialogFragment.getClass().getSimpleName());
            }
        });

        oliGroupAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                Bundle bundle = new Bundle();
                // The detail screen receives the post id and its type, read from mData at the
                // tapped adapter position.
                bundle.putString("blogId", mData.get(position).getBlogEntity().getBlogId());
                bundle.putInt("blogType", mData.get(position).getBlogEntity().getBlogType());
                gotoActivity(SupplyAndDemandDetailsActivity.class, bundle);
            }
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The fraction runs from 0 when fully expanded to 1 when fully collapsed. For
                // example, an offset of -150 with a scroll range of 300 gives 0.5, so the toolbar
                // becomes half-transparent white.
                float mFraction = Math.abs(verticalOffset * 1.0f / appBarLayout.getTotalScrollRange());
                mToolbar.setBackgroundColor(changeAlpha(0xffffffff, mFraction));
            }
        });
        //  设置监听状态回调
        mAppBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // When collapsed, the alpha listener above has made the toolbar opaque white, so
                // the black back icon is used. When expanded or part-way, the white icon is used
                // instead.
                if (state == State.EXPANDED) {
                    //展开状态
                    mIvBack.setImageResource(R.mipmap.icon_back_white);
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    mIvBack.setImageResource(R.mipmap.icon_back_black);
                } else {
                    //中间状态
                    mIvBack.setImageResource(R.mipmap.icon_back_white);
                }
            }
        });


        // onFastDisableClickListener receives the click through onUserClick, which opens the
        // full-screen head overlay.
        mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                AnimationUtils.doScaleMax(mFlHeadMaxRoot);
            }
        });

        mFlHeadMaxRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the overlay is forwarded to the crop view. Returning false then
                // lets the overlay's own touch handling run as well.
                mIvHeadMax.dispatchTouchEvent(event);
                return false;
            }
        });

        // Setting a click listener makes the overlay clickable, so it consumes touches itself and
        // they do not reach the list underneath. The listener body is empty on purpose.
        mFlHeadMaxRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mFlBackHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.doScaleMin(mFlHeadMaxRoot);
            }
        });

        oliGroupAdapter.setOnCommentClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                // A new dialog is created on every tap, so the isAdded check below always sees a
                // fresh instance.
                commentDialogFragment = new CommentDialogFragment();
                commentDialogFragment.setOnSendCommentListener(new CommentDialogFragment.OnSendCommentListener() {
                    @Override
                    public void onSendComment(String commentContent) {
                        // The post index is recorded only when Send is pressed, not when the
                        // dialog opens. A top-level comment passes empty strings for the target
                        // user id and name.
                        currentBlogPosition = position;
                        addComment(mData.get(position).getBlogEntity().getBlogId(), "", commentContent, "");
                    }
                });
                if (!commentDialogFragment.isAdded()) {
                    commentDialogFragment.show(getSupportFragmentManager(), "");
                }
            }
        });
        oliGroupAdapter.setOnReplyCommentListener(new OnReplyCommentListener() {
            @Override
            public void replyComment(int blogPosition, BlogCommentEntityBean data) {
                commentDialogFragment = new CommentDialogFragment();
                commentDialogFragment.setOnSendCommentListener(new CommentDialogFragment.OnSendCommentListener() {
                    @Override
                    public void onSendComment(String commentContent) {
                        currentBlogPosition = blogPosition;
                        // A reply targets the author of the tapped comment, whose id and name
                        // become the toUserId and toUserName of the new comment.
                        addComment(mData.get(blogPosition).getBlogEntity().getBlogId(), data.getFromUserId(), commentContent, data.getFromUserName());
                    }
                });
                commentDialogFragment.setReplyName(data.getFromUserName());
                if (!commentDialogFragment.isAdded()) {
                    commentDialogFragment.show(getSupportFragmentManager(), "");
                }
            }
        });

        oliGroupAdapter.setOnDeleteCommentListener(new OnReplyCommentListener() {
            @Override
            public void replyComment(int blogPosition, BlogCommentEntityBean data) {
                // The post index is recorded before the request, and the response handler uses it
                // to find the post to remove the comment from.
                currentBlogPosition = blogPosition;
                deleteComment(data);
            }
        });
    }

    /**
     * Keeps the RGB of the color and scales only its alpha. For example, 0xffffffff with a
     * fraction of 0.5 gives an alpha of (int) 127.5 = 127, and the result is 0x7fffffff.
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
        // Same as a pull-to-refresh: page 0, replacing the whole list. The FireBlogEvent handler
        // also reuses it.
        currentPage = 0;
        getMyBlogs(true);
    }

    private void addComment(String blogId, String toUserId, String
            commentContent, String toUserName) {
        HttpParams httpParams = new HttpParams();
        // toUserName is not sent to the server. It is used only in the local copy of the comment
        // built in onNext.
        httpParams.put("fromUserId", AppConfig.currentUserId);
        httpParams.put("toUserId", toUserId);
        httpParams.put("blogid", blogId);
        httpParams.put("commentContent", commentContent);
        ApiAddComment.create().addParams(httpParams).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onAccept(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<String> baseResponse) {
                // A code of 1 is the only response treated as success. Any other code and onError
                // leave the list unchanged without any message.
                if (baseResponse.code == 1) {
                    ToastAlone.showToast(mContext, baseResponse.msg);
                    BlogCommentEntityBean blogCommentEntityBean = new BlogCommentEntityBean();
                    blogCommentEntityBean.setBlogId(blogId);
                    blogCommentEntityBean.setCommentContent(commentContent);
                    blogCommentEntityBean.setCommentId(baseResponse.data);
                    blogCommentEntityBean.setFromUserId(AppConfig.currentUserId);
                    blogCommentEntityBean.setToUserId(toUserId);
                    blogCommentEntityBean.setFromUserName(UserInfoUtils.getNickName());
                    blogCommentEntityBean.setToUserName(toUserName);
                    // The comment is added locally with the id the server returned, so it can be
                    // deleted before the next refresh. The item index comes from
                    // currentBlogPosition, which is read when the reply arrives. A later tap that
                    // changes that index before the reply would put the comment on the wrong item.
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
        });
    }

    private void deleteComment(BlogCommentEntityBean blogCommentEntityBean) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("loginUserId", AppConfig.currentUserId);
        httpParams.put("commentId", blogCommentEntityBean.getCommentId());
        ApiDeleteComment.create().addParams(httpParams).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onAccept(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<String> baseResponse) {
                if (baseResponse.code == 1) {
                    // Searches the post's comments for the deleted comment id and removes the
                    // first match. If no comment matches, position stays -1 and nothing changes.
                    int position = -1;
                    for (int i = 0; i < mData.get(currentBlogPosition).getBlogCommentEntities().size(); i++) {
                        if (mData.get(currentBlogPosition).getBlogCommentEntities().get(i).getCommentId().equals(blogCommentEntityBean.getCommentId())) {
                            position = i;
                            break;
                        }
                    }
                    if (position != -1) {
                        mData.get(currentBlogPosition).getBlogCommentEntities().remove(position);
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
        });
    }

    private void getMyBlogs(final boolean isRefresh) {
        HttpParams httpParams = new HttpParams();
        // The page size is fixed at 10 in the request, but the paging check below uses the size
        // the server returns.
        httpParams.put("pageNumber", String.valueOf(currentPage));
        httpParams.put("size", "10");
        ApiGetMyBlogs.create().addParams(httpParams).start(new BaseApi.ApiObserver<GetUserBlogsBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is registered with the base activity through addDisposable.
                addDisposable(d);
            }

            @Override
            public void onAccept(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<GetUserBlogsBean> baseResponse) {
                // Whichever spinner started this request is stopped first, before any data is
                // examined.
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh();
                } else {
                    mRlRefreshLayout.finishLoadMore();
                }
                if (baseResponse.data != null) {
                    currentPage = baseResponse.data.getCurrentPage();
                    int size = baseResponse.data.getSize();
                    int total = baseResponse.data.getTotal();
                    // Load-more stays enabled only while fewer items than total have been covered.
                    // For example, page 2 × size 10 = 20 < total 25 keeps it on, while page 3
                    // gives 30 ≥ 25 and turns it off.
                    if (currentPage * size >= total) {
                        mRlRefreshLayout.setEnableLoadMore(false);
                    } else {
                        mRlRefreshLayout.setEnableLoadMore(true);
                    }
                    List<GetUserBlogsBean.BlogCommentsBean> blogComments = baseResponse.data.getBlogComments();
                    if (blogComments != null && blogComments.size() > 0) {
                        mFlEmptyRoot.setVisibility(View.GONE);
                        mRlRefreshLayout.setVisibility(View.VISIBLE);
                        if (isRefresh) {
                            mData.clear();
                            mData.addAll(blogComments);
                            oliGroupAdapter.notifyDataSetChanged();
                        } else {
                            mData.addAll(blogComments);
                            // The insert range starts at the old list size. For example, 10 items
                            // plus 10 new ones gives a start of 20 - 10 = 10 and a count of 10.
                            oliGroupAdapter.notifyItemRangeInserted(mData.size() - blogComments.size(), blogComments.size());
                        }
                    } else {
                        // An empty page on load-more leaves the list as it is. Only a refresh
                        // clears the list and switches to the empty view.
                        if (isRefresh) {
                            mData.clear();
                            oliGroupAdapter.notifyDataSetChanged();
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                            mRlRefreshLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A response with no data shows the empty view even when posts are already
                    // listed.
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                    mRlRefreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isRefresh) {
                    mRlRefreshLayout.finishRefresh();
                } else {
                    // Rolls back the increment from onLoadMore, so the next load-more asks for the
                    // same page again. For example, page 1 becomes 2 when the load starts and
                    // returns to 1 when it fails.
                    currentPage--;
                    mRlRefreshLayout.finishLoadMore();
                }
                // On failure the empty view replaces the list only if nothing is loaded yet. Posts
                // already on screen are kept.
                if (mData.isEmpty()) {
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                    mRlRefreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 上传背景图
     */
    private void uploadUserBg() {
        // The object key is built only from the current user id, so each upload writes to the same
        // key as the one before it.
        String objectKey = AppConfig.currentUserId + "/" + AppConfig.currentUserId + "_bg.png";
        PutObjectRequest put = new PutObjectRequest(AppConfig.OSS_BUCKET, objectKey, userIconPath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                AppLog.i(TAG, "totalSize " + totalSize + "currentSize " + currentSize);
            }
        });

        showProgressDialog();
        ConfigApplication.OSS.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                dismissProgressDialog();
                // A new random id changes the value passed to PathMangerUtils when head and
                // background URLs are built.
                UserInfoUtils.setServerUpdateId(UUID.randomUUID().toString());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException
                    clientExcepion, ServiceException serviceException) {
                // 请求异常
                dismissProgressDialog();
                // A client-side failure shows a toast to the user, while a service failure only
                // logs the server's error details.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    AppLog.i(TAG, "clientExcepion");
                    clientExcepion.printStackTrace();

                    ToastAlone.showToast(mContext, getString(R.string.upload_user_icon_fail));
                }
                if (serviceException != null) {
                    // 服务异常
                    AppLog.i(TAG, "serviceException");
                    AppLog.e("ErrorCode", serviceException.getErrorCode());
                    AppLog.e("RequestId", serviceException.getRequestId());
                    AppLog.e("HostId", serviceException.getHostId());
                    AppLog.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED counts as a capture. A photo file that exists is
        // then handed to the crop screen as a MediaBean.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == REQUEST_PHOTOGRAPH) {
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    MediaBean mediaBean = new MediaBean();
                    mediaBean.setOriginalFilePath(mPhotoFile.getAbsolutePath());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mediaBean", mediaBean);
                    gotoActivity(CropLocalPhotoActivity.class, bundle);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            /**
             * 拍照没有照出来就返回了，删除文件
             */
            if (mPhotoFile != null && mPhotoFile.exists()) {
                // A cancelled capture can still leave a file behind, so it is deleted here, and
                // the delete result is logged.
                boolean delete = mPhotoFile.delete();
                AppLog.i(TAG, "是否删除成功" + delete);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionsUtils, which started the request in
        // chekPermissions and passes it on to the pass or forbid callback.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectLocalPhotoEvent event) {
        if (!TextUtils.isEmpty(event.getFilePath())) {
            // The path is stored before uploadUserBg runs, because the upload reads it from
            // userIconPath.
            userIconPath = event.getFilePath();
            uploadUserBg();
            // The background is shown from the local file straight away instead of waiting for the
            // upload to finish.
            Glide.with(mContext).load(userIconPath).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mIvUserBg.setImageDrawable(resource);
                }
            });
            /**
             * 照片拿到了裁剪完成之后就没用了，删除文件
             */
            if (mPhotoFile != null && mPhotoFile.exists()) {
                // The camera capture is no longer needed once the chosen image arrives. mPhotoFile
                // is null unless the camera flow was used.
                boolean delete = mPhotoFile.delete();
                AppLog.i(TAG, "是否删除成功" + delete);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMyPublishEvent event) {
        String clickBlogId = event.getBlogId();
        if (!TextUtils.isEmpty(clickBlogId)) {
            if (mData != null && mData.size() > 0) {
                // Walks the list with an iterator so the matching post can be removed during the
                // walk. position counts the items skipped before it, so a match on the third item
                // removes index 2 and notifies the adapter of that index.
                Iterator<GetUserBlogsBean.BlogCommentsBean> iterator = mData.iterator();
                int position = 0;
                while (iterator.hasNext()) {
                    GetUserBlogsBean.BlogCommentsBean blogCommentsBean = iterator.next();
                    String blogId = blogCommentsBean.getBlogEntity().getBlogId();
                    // Only the first post whose id matches is removed.
                    if (blogId.equals(clickBlogId)) {
                        iterator.remove();
                        oliGroupAdapter.notifyItemRemoved(position);
                        break;
                    }
                    position += 1;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FireBlogEvent event) {
        // Any FireBlogEvent reloads the list from page 0, replacing everything currently shown.
        loadData();
    }
}

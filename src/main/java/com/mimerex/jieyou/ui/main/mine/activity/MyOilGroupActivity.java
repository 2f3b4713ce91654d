/*
 * Shows the current user's profile header (name, signature, round head picture, background image)
 * above a paged, pull-to-refresh list of blog posts and their comments. onCreate binds views,
 * builds the adapter over the shared list mData, attaches callbacks, then requests the first page.
 * Comment and delete callbacks record the row in currentBlogPosition, and the server reply then
 * edits that row in place. Tapping the background leads to the album or the camera; a chosen path
 * comes back as a SelectLocalPhotoEvent, which uploads it to OSS. A full-size head overlay scales
 * in on tap and scales out on back.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.mimerex.jieyou.api.request.ApiMyFriendsBlogs;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.ConfigApplication;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetMyFriendBlogsBean;
import com.mimerex.jieyou.model.databean.BlogCommentEntityBean;
import com.mimerex.jieyou.model.event.RefreshMyOilGroupEvent;
import com.mimerex.jieyou.model.event.SelectLocalPhotoEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.media.activity.ChooseLocalPhotoActivity;
import com.mimerex.jieyou.ui.main.media.activity.CropLocalPhotoActivity;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.mine.adapter.OilGroupAdapter;
import com.mimerex.jieyou.ui.main.mine.fragment.CommentDialogFragment;
import com.mimerex.jieyou.ui.main.mine.fragment.UpdateUserIconDialogFragment;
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
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyOilGroupActivity extends BaseActivity {
    /**
     * Request code given to startActivityForResult for the camera intent; onActivityResult matches
     * it to know the result came from the camera capture.
     */
    private static final int REQUEST_PHOTOGRAPH = 145;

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

    private UpdateUserIconDialogFragment updateUserIconDialogFragment;
    /**
     * Target file for the camera capture, placed in the app's external files directory; created
     * just before launching the camera and deleted when a result is cancelled or after a selected
     * photo has been handled.
     */
    private File mPhotoFile;
    /**
     * Replaced with a new dialog on every comment or reply tap, so each dialog carries its own
     * send callback bound to the tapped row.
     */
    private CommentDialogFragment commentDialogFragment;

    /**
     * Backing list shared by reference with oilGroupAdapter; every change below is made to this
     * same list and followed by a notify call, so the field must not be reassigned after initView
     * hands it to the adapter.
     */
    private List<GetMyFriendBlogsBean.BlogCommentsBean> mData;
    private OilGroupAdapter oilGroupAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Zero-based index sent as pageNumber; refresh resets it to 0, load-more increments it before
     * the request, and a successful response overwrites it with the page number the server
     * reports.
     */
    private int currentPage;

    /**
     * Local path of the last photo received through SelectLocalPhotoEvent; uploadUserBg reads it
     * as the file to put into OSS.
     */
    private String userIconPath;
    /**
     * Full-screen overlay that shows the head picture enlarged; its visibility is what onKeyDown
     * checks to decide whether back closes it.
     */
    private FrameLayout mFlHeadMaxRoot;
    private CropPhotoView mIvHeadMax;
    private FrameLayout mFlBackHead;
    private ImageView mIvBackHead;

    /**
     * 当前操作的动态的位置
     */
    private int currentBlogPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps run in a fixed order: views are bound first, initView creates the adapter and
        // mData that initListener attaches callbacks to, and loadData comes last so the first page
        // arrives with every handler in place.
        setContentView(R.layout.activity_my_oil_group);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the enlarged head overlay if it is on screen and consumes the key so
        // the activity stays open; otherwise the default handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mFlHeadMaxRoot.isShown()){
                AnimationUtils.doScaleMin(mFlHeadMaxRoot);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void findView() {
        // Every later init step reads these fields, so findView must run before initView and
        // initListener.
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mRlRefreshLayout = findViewById(R.id.rl_refresh_layout);
        mIvUserBg = findViewById(R.id.iv_user_bg);
        mIvUserHead = findViewById(R.id.iv_user_head);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvSignature = findViewById(R.id.tv_signature);
        mRvOliGroup = findViewById(R.id.rv_oli_group);
        mAppBarLayout = findViewById(R.id.app_bar_layout);
        mTooLayout = findViewById(R.id.too_layout);
        mToolbar = findViewById(R.id.toolbar);
        mFlEmptyRoot = findViewById(R.id.fl_empty_root);
        mFlHeadMaxRoot = findViewById(R.id.fl_head_max_root);
        mIvHeadMax = findViewById(R.id.iv_head_max);
        mFlBackHead = findViewById(R.id.fl_back_head);
        mIvBackHead = findViewById(R.id.iv_back_head);
    }

    private void initView() {
        mTvUserName.setText(UserInfoUtils.getNickName());
        mTvSignature.setText(UserInfoUtils.getSignature());

        // Makes the enlarged head view a square whose side is the screen width; existing layout
        // params are edited in place and set again so the new size takes effect, and new params
        // are made only when the view has none.
        ViewGroup.LayoutParams params = mIvHeadMax.getLayoutParams();
        if(params != null){
            params.width = UIHelper.getScreenWidth();
            params.height = UIHelper.getScreenWidth();
        } else {
            params = new ViewGroup.LayoutParams(UIHelper.getScreenWidth(), UIHelper.getScreenWidth());
        }

        mIvHeadMax.setLayoutParams(params);

        // Both head images load from the URL built with the current user id and the stored server
        // update id; uploadUserBg replaces that id with a new random value after each successful
        // upload.
        ImageLoadUtils.loadHeadRound(mContext, mIvUserHead, PathMangerUtils.getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()));
        ImageLoadUtils.loadUserHeadAsBitmap(mContext, mIvHeadMax, PathMangerUtils.getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()),
                new RequestListener<Bitmap>(){
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Once the bitmap is decoded the crop view is sized to the same
                        // screen-width square and given the bitmap with its real pixel width and
                        // height; returning false lets Glide continue its normal handling of the
                        // loaded image.
                        mIvHeadMax.setCropViewWidthAndHeight(UIHelper.getScreenWidth(), UIHelper.getScreenWidth(),
                                1.0f, 1080.0f, 1080.0f);
                        mIvHeadMax.setBitmap(true, resource,0,
                                mIvHeadMax.getAdjustParam(), resource.getWidth(), resource.getHeight());
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide's usual path; nothing
                        // extra is done here.
                        return false;
                    }
                });
        ImageLoadUtils.loadUserBg(mContext, mIvUserBg, PathMangerUtils.getUserBgUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()));

        // Vertical list; mData is created and given to the adapter here, before any request can
        // add rows to it.
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRvOliGroup.setLayoutManager(linearLayoutManager);
        oilGroupAdapter = new OilGroupAdapter(mContext);
        mData = new ArrayList<>();
        oilGroupAdapter.setData(mData);
        mRvOliGroup.setAdapter(oilGroupAdapter);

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
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more advances the page before asking for it; for example with page 0 shown,
                // pulling up sets currentPage to 1 and requests pageNumber 1, and if that request
                // errors onError steps it back to 0.
                currentPage++;
                getMyFriendBlogs(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always restarts from page 0 and, on success, replaces every row.
                currentPage = 0;
                getMyFriendBlogs(true);
            }
        });

        mIvUserBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused afterwards, so its album and
                // camera listeners are attached only once.
                if(updateUserIconDialogFragment == null){
                    updateUserIconDialogFragment = UpdateUserIconDialogFragment.newInstance();
                    updateUserIconDialogFragment.setOnChooseFromAlbumListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The album route needs storage read and write permission; no result
                            // is requested, and this activity handles a picked path only in
                            // onMessageEvent(SelectLocalPhotoEvent).
                            String[] permission = new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                            };
                            PermissionsUtils.getInstance().chekPermissions(mContext, permission, new PermissionsUtils.IPermissionsResult() {
                                @Override
                                public void passPermissions() {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 488);
                                    gotoActivity(ChooseLocalPhotoActivity.class, bundle);
                                }

                                @Override
                                public void forbitPermissions() {
                                    // On denial a dialog offers to open this app's system settings
                                    // page; the negative button only dismisses it.
                                    showCustomDialog("必须允许读写权限，否则不能读取文件", "tips_setting")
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

                    updateUserIconDialogFragment.setOnPhotographListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The camera route needs camera permission as well as storage read and
                            // write, since the capture is written to a file this app later reads.
                            String[] permission = new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                            };
                            PermissionsUtils.getInstance().chekPermissions(mContext, permission, new PermissionsUtils.IPermissionsResult() {
                                @Override
                                public void passPermissions() {
                                    // When no camera is found the user is told by toast to choose
                                    // from the album instead, and nothing is launched.
                                    if(BitmapUtils.hasCamera(mContext)){
                                        String localPath = getExternalFilesDir(null).getAbsolutePath();
                                        //带z的防止被本地的图片查找到
                                        File file = new File(localPath);
                                        if(!file.exists()){
                                            file.mkdirs();
                                        }
                                        // A fixed file name, so each capture overwrites the
                                        // previous one in the same directory.
                                        mPhotoFile = new File(getExternalFilesDir(null).getAbsolutePath(), "photograph.png");
                                        Intent photographIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        //7.0后不能直接用uri file://xxx使用FileProvider管理
                                        if(Build.VERSION.SDK_INT >= 24){
                                            photographIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext,
                                                    "com.mimerex.jieyou.fileprovider", mPhotoFile));
                                        } else {
                                            photographIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                                        }

                                        // The captured image comes back through onActivityResult
                                        // under REQUEST_PHOTOGRAPH; the file itself, not the
                                        // returned intent, is what gets used.
                                        startActivityForResult(photographIntent, REQUEST_PHOTOGRAPH);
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
                // Shown on every background tap, tagged with the dialog's class simple name.
                updateUserIconDialogFragment.show(mContext.getSupportFragmentManager(), updateUserIconDialogFragment.getClass().getSimpleName());

            }
        });


        // Row tap opens the detail screen with the row's blogId and blogType; position indexes
        // mData directly, so the adapter's order must match the list's order.
        oilGroupAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("blogId", mData.get(position).getBlogEntity().getBlogId());
                bundle.putInt("blogType", mData.get(position).getBlogEntity().getBlogType());
                gotoActivity(SupplyAndDemandDetailsActivity.class, bundle);
            }
        });

        oilGroupAdapter.setOnGotoUserOilClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                // Each field is copied in its own try, so an exception while reading one value,
                // for example a null user entity, only leaves that key out of the bundle and the
                // profile screen still opens.
                try {
                    bundle.putString("userId", mData.get(position).getUserEntity().getUserId());
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    bundle.putString("updateTime", mData.get(position).getUserEntity().getUpdateTime());
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    bundle.putString("nickName", mData.get(position).getUserEntity().getNickName());
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    bundle.putString("signature", mData.get(position).getUserEntity().getSignature());
                } catch (Exception e){
                    e.printStackTrace();
                }
                gotoActivity(UserOilGroupActivity.class, bundle);

            }
        });

        oilGroupAdapter.setOnCommentClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // currentBlogPosition is set only when the user actually sends, so the success
                // handler in addComment patches the row of the latest send; the empty target user
                // id and name mark a comment on the post rather than a reply.
                commentDialogFragment = new CommentDialogFragment();
                commentDialogFragment.setOnSendCommentListener(new CommentDialogFragment.OnSendCommentListener() {
                    @Override
                    public void onSendComment(String content) {
                        currentBlogPosition = position;
                        addComment(mData.get(position).getBlogEntity().getBlogId(), "", content, "");
                    }
                });
                // isAdded guards against showing a dialog that is already attached to the fragment
                // manager.
                if(!commentDialogFragment.isAdded()){
                    commentDialogFragment.show(getSupportFragmentManager(), "");
                }
            }
        });

        oilGroupAdapter.setOnReplyCommentListener(new OnReplyCommentListener() {
            @Override
            public void replyComment(int blogPosition, BlogCommentEntityBean CommentEntityBean) {
                // A reply targets the author of the tapped comment: their id is sent as toUserId,
                // and their name is shown in the dialog and stored on the local copy.
                commentDialogFragment = new CommentDialogFragment();
                commentDialogFragment.setOnSendCommentListener(new CommentDialogFragment.OnSendCommentListener() {
                    @Override
                    public void onSendComment(String content) {
                        currentBlogPosition = blogPosition;
                        addComment(mData.get(currentBlogPosition).getBlogEntity().getBlogId(),
                                CommentEntityBean.getFromUserId(), content, CommentEntityBean.getFromUserName());
                    }
                });
                commentDialogFragment.setReplyName(CommentEntityBean.getFromUserName());
                if(!commentDialogFragment.isAdded()){
                    commentDialogFragment.show(getSupportFragmentManager(), "");
                }
            }
        });

        oilGroupAdapter.setOnDeleteCommentListener(new OnReplyCommentListener() {
            @Override
            public void replyComment(int blogPosition, BlogCommentEntityBean CommentEntityBean) {
                // Deleting needs no dialog: the row is recorded first, because deleteComment's
                // success handler looks the comment up in mData at currentBlogPosition.
                currentBlogPosition = blogPosition;
                deleteComment(CommentEntityBean);
            }
        });


        //根据折叠状态，变更toolbar颜色
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapse ratio is the absolute offset over the total scroll range; for example a
                // range of 400 and an offset of -100 gives 0.25, so the toolbar becomes white at
                // alpha 63, and full collapse gives 1.0, opaque white.
                float alph = (Math.abs(verticalOffset*1.0f) /appBarLayout.getTotalScrollRange());
                mToolbar.setBackgroundColor(changeAlpha(Color.WHITE, alph));

            }
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The back icon turns black only when fully collapsed, where the toolbar is solid
                // white; expanded and in-between states keep the white icon over the header image.
                if(state == State.EXPANDED){
                    mIvBack.setImageResource(R.mipmap.icon_back_white);
                } else if (state == State.COLLAPSED){
                    mIvBack.setImageResource(R.mipmap.icon_back_black);
                } else {
                    mIvBack.setImageResource(R.mipmap.icon_back_white);
                }
            }
        });

        mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                // Tapping the round head scales in the full-size overlay that onKeyDown and the
                // overlay's own back button close again.
                AnimationUtils.doScaleMax(mFlHeadMaxRoot);
            }
        });

        // 拦截点击，避免穿透到下层视图
        mFlHeadMaxRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        mFlBackHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same closing animation as the back key in onKeyDown.
                AnimationUtils.doScaleMin(mFlHeadMaxRoot);
            }
        });
    }

    /**
     * 改变颜色透明度
     * @param color 原颜色
     * @param alpha 透明度比例
     * @return 新颜色
     */
    public int changeAlpha(int color, float alpha){
        // Keeps the colour's red, green and blue and multiplies its existing alpha by the ratio,
        // truncating; for white (alpha 255) a ratio of 0.5 gives 127.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int currentAlpha = (int) (Color.alpha(color) * alpha);
        return Color.argb(currentAlpha, red, green, blue);
    }

    /**
     * 加载数据
     */
    private void loadData(){
        // Always loads as a refresh, so the result replaces mData; used on creation and when a
        // RefreshMyOilGroupEvent arrives.
        getMyFriendBlogs(true);
    }

    /**
     * 判断某个view是否显示完全
     */
    public boolean isCompleteVisible(View view){
        // getGlobalVisibleRect returns false when no part is on screen; otherwise the view counts
        // as complete only if the visible rect covers its measured size in both directions, so a
        // 200 by 100 view clipped to 200 by 60 returns false.
        Rect rect = new Rect();
        boolean partiallyVisible = view.getGlobalVisibleRect(rect);
        if(partiallyVisible){
            if(rect.width() >= view.getMeasuredWidth() && rect.height() >= view.getMeasuredHeight()){
                return true;
            }
        }
        return false;
    }

    /**
     * 添加评论
     */
    private void addComment(String blogId, String toUserId, String commentContent, String toUserName) {
        // toUserId is empty for a comment on the post itself; toUserName is not sent and only goes
        // into the local copy built on success.
        HttpParams httpParams = new HttpParams();
        httpParams.put("fromUserId", AppConfig.currentUserId);
        httpParams.put("toUserId", toUserId);
        httpParams.put("blogid", blogId);
        httpParams.put("commentContent", commentContent);
        ApiAddComment.create().addParams(httpParams).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<String> response) {
                // Code 1 is treated as success; the local bean is built from the request's own
                // values so the new comment appears without reloading the page.
                if(response.code == 1){
                    BlogCommentEntityBean blogCommentEntityBean = new BlogCommentEntityBean();
                    blogCommentEntityBean.setBlogId(blogId);
                    blogCommentEntityBean.setCommentContent(commentContent);
                    // The local copy takes the comment id the server returned, so deleteComment
                    // can match it before the list is reloaded.
                    blogCommentEntityBean.setCommentId(response.data);
                    blogCommentEntityBean.setFromUserId(AppConfig.currentUserId);
                    blogCommentEntityBean.setToUserId(toUserId);
                    blogCommentEntityBean.setFromUserName(UserInfoUtils.getNickName());
                    blogCommentEntityBean.setToUserName(toUserName);
                    // Appends to the comment list of the row recorded in currentBlogPosition and
                    // redraws only that row.
                    mData.get(currentBlogPosition).getBlogCommentEntities().add(blogCommentEntityBean);
                    oilGroupAdapter.notifyItemChanged(currentBlogPosition);
                }
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 删除评论
     */
    private void deleteComment(BlogCommentEntityBean blogCommentEntityBean) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("loginUserId", AppConfig.currentUserId);
        // Only the comment id and the logged-in user id go to the server; the bean is kept to find
        // the same comment locally afterwards.
        httpParams.put("commentId", blogCommentEntityBean.getCommentId());
        ApiDeleteComment.create().addParams(httpParams).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if(response.code == 1){
                    //删除这个对象
                    int deletePosition = -1;
                    // After the server confirms, the first comment in that row whose id equals the
                    // deleted one is removed; if none matches, deletePosition stays -1 and neither
                    // the list nor the view changes.
                    for (int i = 0; i < mData.get(currentBlogPosition).getBlogCommentEntities().size(); i++) {
                        if(mData.get(currentBlogPosition).getBlogCommentEntities().get(i).getCommentId()
                                .equals(blogCommentEntityBean.getCommentId())){
                            deletePosition = i;
                            break;
                        }
                    }
                    if(deletePosition != -1){
                        mData.get(currentBlogPosition).getBlogCommentEntities().remove(deletePosition);
                        oilGroupAdapter.notifyItemChanged(currentBlogPosition);
                    }
                }
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取用户动态
     */
    private void getMyFriendBlogs(boolean isRefresh) {
        HttpParams httpParams = new HttpParams();
        // Requests the page in currentPage with a fixed page size of 10.
        httpParams.put("pageNumber", String.valueOf(currentPage));
        httpParams.put("size", "10");
        ApiMyFriendsBlogs.create().addParams(httpParams).start(new BaseApi.ApiObserver<GetMyFriendBlogsBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Handed to BaseActivity's addDisposable, which keeps the subscription with the
                // activity.
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<GetMyFriendBlogsBean> response) {
                // Closes whichever spinner started this request before the data is examined, so it
                // stops even when the response is empty.
                if(isRefresh){
                    mRlRefreshLayout.finishRefresh();
                } else {
                    mRlRefreshLayout.finishLoadMore();
                }
                if(response.data != null){
                    // The server's page number replaces the local one, and load-more stays on only
                    // while more rows exist: page 2, size 10, total 20 gives 20 >= 20 and disables
                    // it, while a total of 25 keeps it enabled.
                    currentPage = response.data.getCurrentPage();
                    int size = response.data.getSize();
                    int total = response.data.getTotal();
                    if(currentPage * size >= total){
                        mRlRefreshLayout.setEnableLoadMore(false);
                    } else {
                        mRlRefreshLayout.setEnableLoadMore(true);
                    }
                    List<GetMyFriendBlogsBean.BlogCommentsBean> blogCommentsBeans = response.data.getBlogComments();
                    // A non-empty page hides the empty view; refresh replaces every row, while
                    // load-more appends and notifies the inserted range starting at the old size,
                    // so 10 shown rows plus 10 new gives notifyItemRangeInserted(10, 10).
                    if(blogCommentsBeans != null && blogCommentsBeans.size() > 0){
                        mFlEmptyRoot.setVisibility(View.GONE);
                        mRlRefreshLayout.setVisibility(View.VISIBLE);
                        if(isRefresh){
                            mData.clear();
                            mData.addAll(blogCommentsBeans);
                            oilGroupAdapter.notifyDataSetChanged();
                        } else {
                            mData.addAll(blogCommentsBeans);
                            oilGroupAdapter.notifyItemRangeInserted(mData.size() - blogCommentsBeans.size(), blogCommentsBeans.size());
                        }
                    } else {
                        // An empty page clears the list and shows the empty view only on refresh;
                        // an empty load-more page leaves the rows already shown untouched.
                        if(isRefresh){
                            mData.clear();
                            oilGroupAdapter.notifyDataSetChanged();
                            mFlEmptyRoot.setVisibility(View.VISIBLE);
                            mRlRefreshLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A response with no data body switches to the empty view even if rows were
                    // already shown.
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                    mRlRefreshLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable e) {
                // A request error closes the spinner and switches to the empty view only when no
                // rows are shown; a failed load-more restores the page so it can be retried.
                if(isRefresh){
                    mRlRefreshLayout.finishRefresh();
                } else {
                    currentPage--;
                    mRlRefreshLayout.finishLoadMore();
                }
                if(mData.isEmpty()){
                    mFlEmptyRoot.setVisibility(View.VISIBLE);
                    mRlRefreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onComplete() {

            }
        });
        oilGroupAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("blogId", mData.get(position).getBlogEntity().getBlogId());
                bundle.putInt("blogType", mData.get(position).getBlogEntity().getBlogType());
                gotoActivity(SupplyAndDemandDetailsActivity.class, bundle);
            }
        });

    }

    /**
     * 上传用户背景
     */
    private void uploadUserBg() {
        // The object key is the user id as folder plus the user id with a fixed suffix, so each
        // upload replaces the same object in AppConfig.OSS_BUCKET, read from the local file at
        // userIconPath.
        String objectKey = AppConfig.currentUserId + "/" + AppConfig.currentUserId + "_bg.png";
        PutObjectRequest put = new PutObjectRequest(AppConfig.OSS_BUCKET, objectKey, userIconPath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress is only logged; the progress dialog shown below does not reflect it.
                AppLog.i(TAG, "totalSize " + totalSize + "currentSize " + currentSize);
            }
        });
        //异步调用
        showProgressDialog();
        ConfigApplication.OSS.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The dialog is closed on both outcomes so it never stays up after the upload
                // ends.
                dismissProgressDialog();
                //成功后设置更新id
                UserInfoUtils.setServerUpdateId(UUID.randomUUID().toString());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                dismissProgressDialog();
                //进行异常处理
                if(clientException != null){
                    AppLog.i(TAG, "clientExcepion");
                    clientException.printStackTrace();
                    // Only client-side errors show a toast; service errors below are logged with
                    // the details the OSS service returned.
                    ToastAlone.showToast(mContext, getString(R.string.upload_user_icon_fail));
                }
                if(serviceException != null){
                    AppLog.i(TAG, "serviceException");
                    // 服务异常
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
        // Any cancelled result deletes the pending camera file so a stale capture is not reused;
        // the delete result is only logged.
        if(resultCode == RESULT_CANCELED){
            if(mPhotoFile != null && mPhotoFile.exists()){
                boolean delete = mPhotoFile.delete();
                AppLog.i(TAG, "是否删除成功" + delete);
            }
        } else {
            if(requestCode == REQUEST_PHOTOGRAPH){
                // A finished capture is wrapped in a MediaBean by its absolute path and passed to
                // the crop screen; no result is requested from it.
                if(mPhotoFile != null && mPhotoFile.exists()){
                    MediaBean mediaBean = new MediaBean();
                    mediaBean.setOriginalFilePath(mPhotoFile.getAbsolutePath());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mediaBean", mediaBean);
                    gotoActivity(CropLocalPhotoActivity.class, bundle);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the grant results to PermissionsUtils so the callback passed to chekPermissions
        // can get its answer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectLocalPhotoEvent selectLocalPhotoEvent) {
        // An empty path is ignored; otherwise the upload starts, the background is shown from the
        // local file without waiting for the upload, and any camera capture file is then deleted.
        if(!TextUtils.isEmpty(selectLocalPhotoEvent.getFilePath())){
            userIconPath = selectLocalPhotoEvent.getFilePath();
            uploadUserBg();
            Glide.with(mContext).load(userIconPath).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mIvUserBg.setImageDrawable(resource);
                }
            });
            if(mPhotoFile != null && mPhotoFile.exists()){
                boolean delete = mPhotoFile.delete();
                AppLog.i(TAG, "是否删除成功" + delete);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMyOilGroupEvent refreshMyOilGroupEvent) {
        // Restarts paging at 0 and reloads as a refresh, which replaces every row shown.
        currentPage = 0;
        loadData();
    }

    /**
     * Called from onCreate between initListener and loadData; the body is empty.
     */
    private void initData() {

    }

}

/*
 * Shows one media element of a post full-screen: an image in a zoomable view that can be saved to
 * the gallery on long press, or any other type as a streamed video with a thumbnail, a play button
 * overlay and toggleable controls. onCreateView builds the view once, and its steps run in a fixed
 * order: views are found, then the control bar is taken from the player, then the arguments are
 * read and the media loaded, then the listeners are attached. Page visibility arrives through
 * setUserVisibleHint, possibly before the view exists, so a Handler retries every second until the
 * player is there. The handler, isVisibleToUser and isCompletion are shared between the visibility
 * callbacks, the click handlers and the player listeners.
 */
package com.mimerex.jieyou.ui.main.media.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsCore;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.MatrixImageView;
import com.mimerex.jieyou.weiget.listener.PreviewListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

public class LookMediaFragment extends BaseFragment {

    private View rootView;
    private UploadElementBean uploadElementBean;
    private VideoView mVideoView;
    private MatrixImageView mCropPhotoView;
    private ImageView mIvPlayPause;
    private ImageView mIvPhotoView;
    /**
     * Last value passed to setUserVisibleHint; onPrepared checks it so that a video prepared on an
     * off-screen page does not start.
     */
    private boolean isVisibleToUser;
    private int position;
    private String userId;
    private String blogId;
    public int dmw;
    public int dmh;
    private DisplayMetrics dm;
    private int softHeight = -1;

    private VideoControlsCore videoControlsCore;
    private PreviewListener previewListener;
    private Handler handler;
    /**
     * Set when playback reaches the end; the next play-button tap clears it and uses restart()
     * instead of start().
     */
    private boolean isCompletion;
    /**
     * Created lazily on the first long press and reused for every later one.
     */
    private SaveToPhotoDialogFragment saveToPhotoDialogFragment;
    private int currentVolume;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the setup below runs once per
        // fragment instance.
        if (rootView == null) {
            //初始化
            rootView = inflater.inflate(R.layout.fragment_look_media, container, false);
            findView();
            initData();
            initView();
            initListener();
        }
        //返回视图
        return rootView;
    }


    /**
     * Only elements of type "video" react here; visible calls playVideo and hidden calls
     * pauseVideo, which also cancels any pending retry.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            //显示
            if (uploadElementBean!=null&&uploadElementBean.getType().equals("video")){
                playVideo();
            }
        } else {
            //不显示
            if (uploadElementBean!=null&&uploadElementBean.getType().equals("video")){
                pauseVideo();
            }
        }
    }

    /**
     * This may run before onCreateView has found the player, for example for a page not yet shown.
     * In that case it schedules itself again after 1000 ms and returns. The retries continue until
     * mVideoView is set or pauseVideo or onDestroy clears the handler.
     */
    private void playVideo() {
        if (mVideoView==null){
            if (handler!=null){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                    }
                },1000);
            }else {
                handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                    }
                },1000);
            }
            return;
        }
        // Once the player exists, it leaves the video paused with the play button showing;
        // playback itself starts from onPrepared or from a tap on the button.
        if (isVisibleToUser) {
            //显示
            if (uploadElementBean!=null&&uploadElementBean.getType().equals("video")){
                //暂停并显示播放按钮
                mVideoView.pause();
                if (mIvPlayPause!=null)
                mIvPlayPause.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The getVideoUri check skips pages whose source was never set, such as image pages.
     */
    private void pauseVideo() {
        if (mVideoView!=null&&mVideoView.getVideoUri()!=null) {
            mVideoView.pause();
            //显示播放按钮
            mIvPlayPause.setVisibility(View.VISIBLE);
        }
        // Removing all callbacks cancels a pending playVideo retry; nulling the field makes the
        // next playVideo create a new Handler.
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }



    /**
     * Pauses only when the player is actually playing, so a paused page keeps its overlay state.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView!=null&&mVideoView.isPlaying()){
            mVideoView.pause();
        }
    }


    /**
     * Releasing the player frees its resources, and clearing the handler stops any queued retry
     * from running after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView!=null){
            mVideoView.release();
            mVideoView=null;
        }
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wires taps on the image view, the play button and the player, plus the player's prepared,
     * error and completion callbacks and the long press on the zoomable image.
     */
    private void initListener() {
        //切换视频控制栏的显示
        mIvPhotoView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Toggles the video control bar without touching playback.
                if (videoControlsCore.isVisible()){
                    videoControlsCore.hide(false);
                }else {
                    videoControlsCore.show();
                }
            }
        });

        mIvPlayPause.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // After completion the player was already rewound and paused by the completion
                // listener, so restart() plays from the beginning; otherwise start() resumes from
                // the current position.
                if (isCompletion){
                    isCompletion=false;
                    mVideoView.restart();
                }else if (mVideoView!=null){
                    mVideoView.start();
                }
                mIvPlayPause.setVisibility(View.GONE);
                videoControlsCore.show();
            }
        });
        
        mVideoView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // A tap while playing pauses and shows the play button; a tap while paused only
                // toggles the control bar.
                if (mVideoView.isPlaying()){
                    mVideoView.pause();
                    mIvPlayPause.setVisibility(View.VISIBLE);
                    videoControlsCore.hide(false);
                }else {
                    if (videoControlsCore.isVisible()){
                        videoControlsCore.hide(false);
                    }else {
                        videoControlsCore.show();
                    }
                }
            }
        });

        // Autoplays at full volume once the source is prepared while the page is visible, so the
        // overlay is hidden here.
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (!isVisibleToUser) {
                    return;
                }
                mVideoView.setVolume(1);
                mVideoView.start();
                mIvPlayPause.setVisibility(View.INVISIBLE);
            }
        });
        mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {

                AppLog.i("PreviewFragment","VideoView OnError");
                // Only logs the error; the returned false is passed back to the player unchanged.
                return false;
            }
        });
        // On completion, restart then pause to leave the player at the start, showing the play
        // button. isCompletion is cleared by the next play tap, so only that tap uses restart().
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    isCompletion=true;
                    mVideoView.restart();
                    mVideoView.pause();
                    mIvPlayPause.setVisibility(View.VISIBLE);
                    videoControlsCore.hide(false);
                }
            });
            mCropPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog and its save action are built once. The save action reads
                    // whatever bitmap the zoomable view holds at the moment of the click.
                    if (saveToPhotoDialogFragment == null) {
                        saveToPhotoDialogFragment = new SaveToPhotoDialogFragment();
                        saveToPhotoDialogFragment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing is saved when the view has no bitmap yet, for example
                                // while Glide is still loading, or when the bitmap was recycled.
                                Bitmap bitmap = mCropPhotoView.getBitmap();
                                if (bitmap!=null&&!bitmap.isRecycled()){
                                    try {
                                        // Inserts the bitmap into the system image store with the
                                        // element id as title and its md5 as description. Any
                                        // exception is only printed, so a failed save shows no
                                        // toast.
                                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap,uploadElementBean.getId(), uploadElementBean.getMd5());
                                        ToastAlone.showToast(mContext,"已保存至相册");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                    // Guards against showing the same dialog instance twice when long presses come
                    // quickly.
                    if (!saveToPhotoDialogFragment.isAdded()) {
                        saveToPhotoDialogFragment.show(getChildFragmentManager(), "");
                    }
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });
        }

    /**
     * Screen size is stored in dmw/dmh. The element, its position, the user id and the blog id
     * come from the fragment arguments under the keys "data", "position", "userId" and "blogId".
     */
    private void initView() {
        dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dmh = dm.heightPixels;
        dmw = dm.widthPixels;
        if (getArguments() != null) {
            uploadElementBean = (UploadElementBean) getArguments().getSerializable("data");
            position = getArguments().getInt("position");
            userId = getArguments().getString("userId");
            blogId = getArguments().getString("blogId");
        }
        if (uploadElementBean != null) {
            // Only "image" gets the image path; every other type, not just "video", goes to the
            // video branch.
            if (uploadElementBean.getType().equals("image")) {
                mCropPhotoView.setVisibility(View.VISIBLE);
                mIvPhotoView.setVisibility(View.INVISIBLE);
                mVideoView.setVisibility(View.INVISIBLE);
                // The bitmap is loaded into the hidden plain ImageView, and the listener also
                // hands it to the zoomable view, which is the one on screen.
                Glide.with(mContext).asBitmap().load(PathMangerUtils.getBlogElementUrl(userId, uploadElementBean, blogId))
                        .addListener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                mCropPhotoView.setImageBitmap(resource);
                                // Returning false lets Glide go on and set the bitmap on the
                                // target as well.
                                return false;
                            }
                        }).into(mIvPhotoView);
            } else {
                // Only the player is visible; the full-size URL becomes the video source, and the
                // small URL supplies the preview image shown before playback, fitted with
                // fitCenter.
                mCropPhotoView.setVisibility(View.INVISIBLE);
                mIvPhotoView.setVisibility(View.INVISIBLE);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.setVideoURI(Uri.parse(PathMangerUtils.getBlogElementUrl(userId, uploadElementBean, blogId)));
                RequestOptions options = new RequestOptions().fitCenter();
                Glide.with(mContext).load(PathMangerUtils.getBlogElementSmallUrl(userId, uploadElementBean, blogId)).apply(options).into(mVideoView.getPreviewImageView());
            }
        }
    }

    /**
     * Must run after findView, because the control bar is taken from mVideoView.
     */
    private void initData() {
        if (handler == null) {
            // Created on the thread running onCreateView, so posted retries run on that thread's
            // looper.
            handler = new Handler();
        }
        videoControlsCore = mVideoView.getVideoControlsCore();
    }

    private void findView() {
        mVideoView = ((VideoView) rootView.findViewById(R.id.video_view));
        mIvPlayPause = ((ImageView) rootView.findViewById(R.id.iv_play_pause));
        mIvPhotoView = ((ImageView) rootView.findViewById(R.id.iv_photo_view));
        mCropPhotoView = ((MatrixImageView) rootView.findViewById(R.id.crop_photo_view));
    }
}

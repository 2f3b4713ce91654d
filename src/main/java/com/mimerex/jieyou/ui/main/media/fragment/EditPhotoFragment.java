/*
 * Edits one selected blog element: it shows a photo or plays a video, lets the user pick a crop
 * range on a range slider laid over a horizontally scrolling frame strip, drag a playhead, set the
 * volume and type a caption. onCreateView runs findView, initView, initData and initListener once,
 * in that order, because initData reads the position and media that initView sets. Crop handles,
 * strip scroll and playback share four values: currentStartTime and currentEndTime in seconds
 * within the visible window, scrollCurrentTime as the window's offset in seconds, and
 * oneScreenLength in milliseconds. Edits are written to the element in AppVariablesData and
 * announced with EditElementEvent.
 */
package com.mimerex.jieyou.ui.main.media.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.devbrackets.android.exomedia.util.Repeater;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.model.event.EditElementEvent;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.media.activity.EditPhotoActivity;
import com.mimerex.jieyou.ui.main.media.adapter.VideoFrameAdapter;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.PhotoBean;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.ui.main.media.model.VideoFrameBean;
import com.mimerex.jieyou.ui.main.media.utils.MediaUtils;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.weiget.CropPhotoView;
import com.mimerex.jieyou.weiget.EditSeekBar;
import com.mimerex.jieyou.weiget.NoScrollViewRecyclerView;
import com.mimerex.jieyou.weiget.listener.PreviewListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.mimerex.jieyou.weiget.slider.RangeDoubleSliderView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The host activity must implement PreviewListener; it receives the numeric codes 0, 1, 3 and 4 as
 * the caption panel opens and closes.
 */
public class EditPhotoFragment extends BaseFragment {

    /**
     * Blog id from the arguments; used only to build the CDN path of a video element that has no
     * local file.
     */
    private String blogId;

    /**
     * Stores the host as the PreviewListener and throws a RuntimeException when the host does not
     * implement it, so the listener is set for every later callback.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PreviewListener) {
            previewListener = (PreviewListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CallBack");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the caption panel first: it hides the panel and the complete button,
        // re-enables the volume bar and strip scrolling, sends code 0 and consumes the event; only
        // when the panel is hidden does the base class handle back.
        if (mLlInputTextRoot.isShown()) {
            mLlInputTextRoot.setVisibility(View.GONE);
            mTvComplete.setVisibility(View.GONE);
            mEsbOriginal.setEnabled(true);
            mRvVideoFrame.setScrollEnabled(true);
            if (previewListener != null) {
                previewListener.onClick(0);
            }
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the playhead polling so its ticks no longer touch this fragment's views after
        // detaching.
        if (progressPollRepeater != null && progressPollRepeater.isRunning()) {
            progressPollRepeater.stop();
        }
    }

    private CropPhotoView mCropPhotoView;
    private VideoView mVideoView;
    private ImageView mIvPlayPause;
    private ImageView mIvPhotoView;
    /**
     * 素材无效
     */
    private LinearLayout mLlInvalid;
    private NestedScrollView mNsvTextScroll;
    private TextView mTvText;
    /**
     * 文字内容
     */
    private TextView mTvElementText;
    /**
     * Horizontal strip of video frames; scrolling it shifts the time window through
     * scrollCurrentTime.
     */
    private NoScrollViewRecyclerView mRvVideoFrame;
    /**
     * Range slider whose two handles set currentStartTime and currentEndTime within the visible
     * window.
     */
    private RangeDoubleSliderView mDsCropVideo;
    //已选择时长
    private TextView mTvSelectTime;
    private LinearLayout mLlProgressRoot;
    private TextView mTvOriginal;
    //当前音量
    private TextView mTvCurrentVolume;
    private LinearLayout mLlOriginalProgressRoot;
    private EditSeekBar mEsbOriginal;

    //输入文字根布局
    private LinearLayout mLlInputTextRoot;
    private LinearLayout mLlEditFilmAttRoot;
    private TextView mTvComplete;
    private EditText mEtText;

    //裁剪部分
    private LinearLayout mLlCropRoot;

    private View mViewMiddleLimb;
    /**
     * Draggable playhead; its left margin inside its FrameLayout parent encodes the current
     * playback position.
     */
    private LinearLayout mLlClimb;

    private View rootView;
    private MediaBean mediaBean;

    /**
     * blog中元素的位置
     */
    private int position;

    /**
     * Used to post playVideo retries until the video view exists; pauseVideo and onDestroy clear
     * its callbacks and set it to null.
     */
    private Handler handler;

    //视频缩略ui
    private List<VideoFrameBean> scrollData = new ArrayList<>();
    private VideoFrameAdapter videoFrameAdapter;
    private LinearLayoutManager linearLayoutManager;
    private PreviewListener previewListener;
    //整个屏幕对应的时间
    private float oneScreenLength;

    //已选择时长的格式化
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    //记录播放时开始时间和结束时间
    //该变量表示滑动的起始时间
    private float scrollCurrentTime;
    //滑动的起始时间
    private float currentStartTime;
    //滑动的结束时间
    private float currentEndTime;

    /**
     * Polls the player position while playing: it loops back at the crop end and moves the
     * playhead. Started through startShowProgressLine, stopped there or in onDetach.
     */
    private Repeater progressPollRepeater = new Repeater();

    //当前视频播放的位置
    private long currentPosition;

    /**
     * 是否是可见
     */
    private boolean isVisibleToUser;

    /**
     * 右侧滑块是否正在拖动
     */
    private boolean onStartTouch;

    /**
     * seekTo完成
     */
    private boolean seekComplete = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so when the view is created again the same tree
        // is returned and the four init steps are not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_photo, container, false);
            findView();
            initView();
            initData();
            initListener();
        }
        return rootView;
    }

    /**
     * 判断界面是否可见
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes can arrive before onCreateView has run; playVideo handles that case
        // by retrying.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            playVideo();
        } else {
            pauseVideo();
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // Before the views exist, playVideo reschedules itself every second on the handler,
        // creating one if needed; pauseVideo removes these pending retries.
        if (mVideoView == null) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                    }
                }, 1000);
            } else {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                    }
                }, 1000);
            }
            return;
        }
        // Once the view exists, a visible video page is paused and the play button shown, so
        // playback then starts only from a user tap.
        if (isVisibleToUser) {
            if (mediaBean == null) return;
            if (mediaBean instanceof VideoBean) {
                mVideoView.pause();
                if (mIvPlayPause != null) {
                    mIvPlayPause.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 暂停视频
     */
    private void pauseVideo() {
        // Only pauses when a video URI is set, which initView does only for VideoBean media;
        // clearing the handler also cancels pending playVideo retries.
        if (mVideoView != null && mVideoView.getVideoUri() != null) {
            mVideoView.pause();
            mIvPlayPause.setVisibility(View.VISIBLE);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Fragment处于onPause状态时界面不可见
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        // Persists the crop range whenever the page pauses, converting window-relative times to
        // absolute seconds by adding the strip offset: a window start of 2.0 with
        // scrollCurrentTime 13.0 is stored as "15.0".
        ElementBean elementBean = AppVariablesData.getSelectedElement().get(position);
        elementBean.setCropStartTime(String.valueOf(currentStartTime + scrollCurrentTime));
        elementBean.setCropEndTime(String.valueOf(currentEndTime + scrollCurrentTime));

        // Photo and text elements both get the photo default length; video elements keep their
        // stored length.
        if (elementBean.getType().equals("photo")) {
            elementBean.setTimeLength(String.valueOf(AppConfig.instantPhotoCropDefaultLength));
        } else if (elementBean.getType().equals("text")) {
            elementBean.setTimeLength(String.valueOf(AppConfig.instantPhotoCropDefaultLength));
        }
        // Listeners of EditElementEvent pick up the updated element.
        EventBus.getDefault().post(new EditElementEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the player lets the null checks in playVideo, pauseVideo and the
        // poll treat it as gone.
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void initListener() {
        mIvPhotoView.setOnClickListener(new onFastDisableClickListener(){

            @Override
            protected void onUserClick(View view) {

            }
        });

        mIvPlayPause.setOnClickListener(new onFastDisableClickListener(){

            @Override
            protected void onUserClick(View view) {
                //播放视频
                if (isNeedSeekPlay) {
                    // After a loop-back, scroll or handle change, playback starts from the crop
                    // start, the window start plus the strip offset in ms (2.0 + 13.0 seeks to
                    // 15000); otherwise it resumes where it was paused.
                    mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000 / 1.0f));
                } else {
                    mDsCropVideo.setShowProgressLine(false);
                }
                isCanPlay = true;
                startShowProgressLine(true);
                mIvPlayPause.setVisibility(View.GONE);
                mVideoView.start();
            }
        });

        // Tapping the video toggles playback; pausing clears isNeedSeekPlay so the next start
        // resumes in place, and starting is ignored while the caption panel is open.
        mVideoView.setOnClickListener(new onFastDisableClickListener(){

            @Override
            protected void onUserClick(View view) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mIvPlayPause.setVisibility(View.VISIBLE);
                    isNeedSeekPlay = false;
                    startShowProgressLine(false);
                } else {
                    if (mLlInputTextRoot.isShown()) {
                        return;
                    }
                    if (isNeedSeekPlay) {
                        mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000 / 1.0f));
                    } else {
                        mDsCropVideo.setShowProgressLine(false);
                    }
                    isCanPlay = true;
                    startShowProgressLine(true);
                    mIvPlayPause.setVisibility(View.GONE);
                    mVideoView.start();
                }
            }
        });

        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Applies the element's stored volume as a fraction of 200, the same scale the
                // volume bar uses: a stored "100" gives 0.5.
                mVideoView.setVolume(Float.parseFloat(AppVariablesData.getSelectedElement().get(position).getVolume()) / 200f);
                if (isCompletion) {
                    mIvPlayPause.setVisibility(View.INVISIBLE);
                } else {
                    mIvPlayPause.setVisibility(View.VISIBLE);
                }
            }
        });
        mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                AppLog.i("PreviewFragment", "VideoView OnError");
                return false;
            }
        });
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // At the end of the file playback restarts and jumps back to the crop start; while
                // the right handle is being dragged it is paused again after 200 ms and the poll
                // stopped.
                isCompletion = true;
                if (onStartTouch) {
                    mVideoView.restart();
                    isNeedSeekPlay = true;
                    mVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoView.pause();
                            startShowProgressLine(false);
                            mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000));
                        }
                    }, 200);
                } else {
                    mVideoView.restart();
                    isNeedSeekPlay = true;
                    mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000));
                }
            }
        });
        mVideoView.setOnSeekCompletionListener(new OnSeekCompletionListener() {
            @Override
            public void onSeekComplete() {
                // seekComplete is set again 200 ms after a seek finishes, which limits the seeks
                // issued during drags and scrolls to one per completed seek.
                if (mDsCropVideo != null) {
                    mDsCropVideo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            seekComplete = true;
                        }
                    }, 200);
                }
                // When play was requested, the slider's progress line stays hidden and the next
                // play tap seeks to the crop start.
                if (isCanPlay && mDsCropVideo != null) {
                    mDsCropVideo.setShowProgressLine(false);
                    isNeedSeekPlay = true;
                }
            }
        });

        progressPollRepeater.setRepeatListener(new Repeater.RepeatListener() {
            @Override
            public void onRepeat() {
                try {
                    if (mVideoView != null) {
                        currentPosition = mVideoView.getCurrentPosition();
                    }
                    // Loop-back test against the absolute crop end in ms; a currentEndTime of 0
                    // means no range is set, so playback is never stopped.
                    if (currentEndTime > 0 && currentPosition >= (currentEndTime + scrollCurrentTime) * 1000) {
                        if (mVideoView != null && mVideoView.isPlaying()) {
                            isNeedSeekPlay = true;
                            // The seekComplete gate keeps later ticks from issuing the same seek
                            // and pause again before the first seek completes.
                            if (seekComplete) {
                                mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000));
                                mVideoView.pause();
                                mIvPlayPause.setVisibility(View.VISIBLE);
                            }
                            seekComplete = false;
                        }
                    } else {
                        if (mVideoView != null && mVideoView.isPlaying()) {
                            if (mIvPlayPause.isShown()) {
                                mIvPlayPause.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Position relative to the visible window: absolute ms minus the strip offset,
                    // plus 1 ms.
                    long ms = currentPosition + 1 - (long) (scrollCurrentTime * 1000); //得到视频当前播放的位置，以毫秒为单位
                    FrameLayout.LayoutParams decorParams = (FrameLayout.LayoutParams) (mLlClimb).getLayoutParams();

                    // Maps window time to a left margin: the fraction of oneScreenLength times the
                    // track width (screen width less two calculateValue(37.75) margins) plus a
                    // calculateValue(31.75) offset. With oneScreenLength 10000, ms 2500, a 1000 px
                    // track and an 80 px offset the margin is 330.
                    int currentPot = (int) ((ms / oneScreenLength) * (UIHelper.getScreenWidth() - UIHelper.calculateValue(37.75f) * 2) + UIHelper.calculateValue(31.75f));
                    int startLeft = (int) (((long) (currentStartTime * 1000) / oneScreenLength) * (UIHelper.getScreenWidth() - UIHelper.calculateValue(37.75f) * 2) + UIHelper.calculateValue(31.75f));
                    int endRight = (int) (((long) (currentEndTime * 1000) / oneScreenLength) * (UIHelper.getScreenWidth() - UIHelper.calculateValue(37.75f) * 2) + UIHelper.calculateValue(31.75f));
                    // The playhead is kept between the pixel positions of the two crop handles,
                    // computed with the same mapping.
                    if (currentPot < startLeft) {
                        currentPot = startLeft;
                    }

                    if (currentPot > endRight) {
                        currentPot = endRight;
                    }
                    decorParams.leftMargin = currentPot;
                    mLlClimb.setLayoutParams(decorParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mLlClimb.setOnTouchListener(new View.OnTouchListener() {
            /**
             * 当前手指的坐标
             */
            private int startX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the caption panel is open the playhead does not consume touches.
                if (disableClimb) {
                    return false;
                }
                // Handle bounds are recomputed on every event because the crop range may change
                // between events.
                int startLeft = (int) (((long) (currentStartTime * 1000) / oneScreenLength) * (UIHelper.getScreenWidth() - UIHelper.calculateValue(37.75f) * 2) + UIHelper.calculateValue(31.75f));
                int endRight = (int) (((long) (currentEndTime * 1000) / oneScreenLength) * (UIHelper.getScreenWidth() - UIHelper.calculateValue(37.75f) * 2) + UIHelper.calculateValue(31.75f));
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getRawX();//获取触摸事件触摸位置的原始X坐标
                        // Keeps the parent from intercepting the drag and stops the strip from
                        // scrolling under it; playback is paused for the whole drag.
                        mLlClimb.getParent().requestDisallowInterceptTouchEvent(true);
                        mRvVideoFrame.setScrollEnabled(false);
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                            mIvPlayPause.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                            mIvPlayPause.setVisibility(View.VISIBLE);
                        }
                        int moveX = (int) event.getRawX();
                        int delX = moveX - startX;

                        // The target margin is the view's current left edge plus the finger delta,
                        // clamped to the crop handles.
                        int willMoveLength = mLlClimb.getLeft() + delX;

                        FrameLayout.LayoutParams decorParams =
                                (FrameLayout.LayoutParams) (mLlClimb).getLayoutParams();

                        if (willMoveLength < startLeft) {
                            willMoveLength = startLeft;
                        }

                        if (willMoveLength > endRight) {
                            willMoveLength = endRight;
                        }

                        decorParams.leftMargin = willMoveLength;
                        mLlClimb.setLayoutParams(decorParams);

                        // Inverse of the poll's mapping: margin back to a fraction of the track,
                        // then to absolute ms. With a 330 px margin, an 80 px offset, a 1000 px
                        // track, oneScreenLength 10000 and scrollCurrentTime 3.0 it seeks to 5500
                        // ms.
                        float pat =
                                (float) (willMoveLength - UIHelper.calculateValue(31.75f)) / (UIHelper.getScreenWidth() - UIHelper.calculateValue(37.75f) * 2);
                        long ms = (long) (pat * oneScreenLength + scrollCurrentTime * 1000);
                        mVideoView.seekTo(ms);
                        startX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Releasing the playhead re-enables strip scrolling and resumes playback
                        // from the dragged position.
                        mRvVideoFrame.setScrollEnabled(true);
                        mVideoView.start();
                        mIvPlayPause.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });

        mRvVideoFrame.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Accumulated horizontal scroll in pixels since the listener was added, including the
            // programmatic scrollBy from initNormalDsCropVideo.
            float mOffsetX = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, playback restarts from the crop start inside the new
                // window; any other scroll state pauses it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startShowProgressLine(true);
                    isNeedSeekPlay = true;
                    mVideoView.start();
                    mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000));
                } else {
                    mVideoView.pause();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mOffsetX += dx;
                // Each strip item width, calculateValue(31.25), stands for one tenth of
                // oneScreenLength. With oneScreenLength 10000 ms, a scroll of three item widths
                // gives 3 × 10 / 10 = 3.0 s, passed through UIHelper.balanceValue.
                scrollCurrentTime = UIHelper.balanceValue(mOffsetX / ((UIHelper.calculateValue(31.25f)))
                        * (oneScreenLength / 1000f) / 10f);
                isNeedSeekPlay = true;
                // Seeks to the new crop start only when the previous seek has completed, then
                // blocks further seeks until it does.
                if (seekComplete) {
                    mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000));
                }
                seekComplete = false;
            }
        });

        mEsbOriginal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors progress into the label, the stored element volume and the player volume
                // at progress/200; a failed store is printed and the player is still updated.
                mTvCurrentVolume.setText(String.valueOf(progress));
                try {
                    AppVariablesData.getSelectedElement().get(position).setVolume(String.valueOf(progress));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mVideoView != null) {
                    mVideoView.setVolume(progress / 200f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mTvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the caption panel once; a tap while it is shown does nothing.
                if (mLlInputTextRoot.isShown()) {
                    return;
                }

                if (previewListener != null) {
                    previewListener.onClick(1);
                }
                mLlInputTextRoot.setVisibility(View.VISIBLE);
                mTvComplete.setVisibility(View.VISIBLE);
                // While editing, the volume bar, strip scrolling and, through disableClimb, the
                // playhead drag are disabled; back or the complete button restores them.
                mEsbOriginal.setEnabled(false);
                mRvVideoFrame.setScrollEnabled(false);

                ElementBean elementBean = AppVariablesData.getSelectedElement().get(position);
                // Pre-fills the stored caption with the cursor at its end, or clears the field
                // when there is none.
                if (!TextUtils.isEmpty(elementBean.getTxt())) {
                    mEtText.setText(elementBean.getTxt());
                    mEtText.setSelection(elementBean.getTxt().length());
                } else {
                    mEtText.setText("");
                }
                // The field is made focusable first because initData and the complete button leave
                // it unfocusable.
                mEtText.setFocusable(true);
                mEtText.setFocusableInTouchMode(true);
                mEtText.requestFocus();
                InputMethodManager imm = (InputMethodManager) mEtText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtText, InputMethodManager.SHOW_FORCED);
                if (previewListener != null) {
                    previewListener.onClick(3);
                }
                disableClimb = true;
            }
        });

        mTvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEtText.getText().toString();
                // An empty caption is stored as an empty string and the label falls back to the
                // placeholder text.
                if (TextUtils.isEmpty(text)) {
                    AppVariablesData.getSelectedElement().get(position).setTxt("");
                    mTvText.setText(getString(R.string.say_something));
                } else {
                    AppVariablesData.getSelectedElement().get(position).setTxt(text);
                    mTvText.setText(text);
                }
                mLlInputTextRoot.setVisibility(View.GONE);
                mTvComplete.setVisibility(View.GONE);
                mEsbOriginal.setEnabled(true);
                mRvVideoFrame.setScrollEnabled(true);
                if (previewListener != null) {
                    previewListener.onClick(0);
                }
                // Posted so listeners see the new caption.
                EventBus.getDefault().post(new EditElementEvent());
                mEtText.setFocusable(true);
                mEtText.setFocusableInTouchMode(true);
                mEtText.requestFocus();
                // Hiding the keyboard and dropping focus are posted to the field's message queue,
                // so they run after the focus requests above.
                mEtText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)
                                getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEtText.getWindowToken(), 0);
                        mEtText.setFocusable(false);
                        mEtText.setFocusableInTouchMode(false);
                        mEtText.clearFocus();
                    }
                });
                if (previewListener != null) {
                    previewListener.onClick(4);
                }
                disableClimb = false;
            }
        });

        mDsCropVideo.addOnSliderChangerListener(new RangeDoubleSliderView.OnSliderChangerListener() {
            @Override
            public void onStartTouch(int currentValue) {
                // Touching either handle stops the playhead poll and pauses playback.
                startShowProgressLine(false);
                mVideoView.pause();
            }

            @Override
            public void onLeftSliderChange(int currentValue, int valueLeft, int valueRight) {
                // currentValue is taken as the start and valueLeft as the end, both in ms,
                // converted to seconds within the window. A negative start is shifted to 0 keeping
                // the length: start -0.5 and end 9.5 become 0 and 10.0.
                currentStartTime = currentValue / 1000f;
                currentEndTime = valueLeft / 1000f;

                if (currentStartTime < 0) {
                    currentEndTime = currentEndTime - currentStartTime;
                    currentStartTime = 0;
                }

                isNeedSeekPlay = true;
                if (seekComplete) {
                    mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000));
                }
                seekComplete = false;
                // Shows the selected length with one decimal: an end of 10.0 and a start of 2.0
                // show 8.0.
                mTvSelectTime.setText(String.format(getString(R.string.has_select_time), decimalFormat.format(currentEndTime - currentStartTime)));
            }

            @Override
            public void onRightSliderChange(int currentValue, int valueLeft, int valueRight) {

                currentStartTime = currentValue / 1000f;
                currentEndTime = valueLeft / 1000f;

                if (currentStartTime < 0) {
                    currentEndTime = currentEndTime - currentStartTime;
                    currentStartTime = 0;
                }

                isNeedSeekPlay = true;
                // Right-handle drags preview the end of the range and set onStartTouch, which
                // makes a completion pause again shortly after restarting.
                onStartTouch = true;
                if (seekComplete) {
                    mVideoView.seekTo((long) ((currentEndTime + scrollCurrentTime) * 1000));
                }
                seekComplete = false;
                mTvSelectTime.setText(String.format(getString(R.string.has_select_time), decimalFormat.format(currentEndTime - currentStartTime)));
            }

            @Override
            public void onStopTouch(int currentValue) {
                // On release playback restarts from the new crop start, polling resumes and
                // onStartTouch is cleared.
                mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000));
                mTvSelectTime.setText(String.format(getString(R.string.has_select_time), decimalFormat.format(currentEndTime - currentStartTime)));
                startShowProgressLine(true);
                mVideoView.start();
                onStartTouch = false;
            }
        });
    }

    /**
     * 视频是否使用完毕
     */
    private boolean isCompletion;

    /**
     * 播放完毕是否需要seek跳转
     */
    private boolean isNeedSeekPlay;

    /**
     * 是否可以播放
     */
    private boolean isCanPlay;

    /**
     * 禁用爬梯滑动
     */
    private boolean disableClimb;

    private void initView() {
        // Reads the media, the element index and the blog id from the arguments; position is
        // mapped through EditPhotoActivity.toSelectedIndex before it indexes
        // AppVariablesData.getSelectedElement().
        if (getArguments() != null) {
            mediaBean = (MediaBean) getArguments().getSerializable("data");
            position = EditPhotoActivity.toSelectedIndex(getArguments().getInt("position"));
            blogId = getArguments().getString("blogId");
        }

        if (mediaBean != null) {
            // Photos go to the ImageView; videos get their URI set on the player and a preview
            // frame loaded by Glide at getStartTime() × 1000.
            if (mediaBean instanceof PhotoBean) {
                mIvPhotoView.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.INVISIBLE);
                if (((float) ((PhotoBean) mediaBean).getWidth()) / ((PhotoBean) mediaBean).getHeight() > 3.0f / 4) {
                    Glide.with(mContext).load(mediaBean.getOriginalFilePath()).into(mIvPhotoView);
                } else {
                    Glide.with(mContext).load(mediaBean.getOriginalFilePath()).into(mIvPhotoView);
                }
            } else if (mediaBean instanceof VideoBean) {
                mIvPhotoView.setVisibility(View.INVISIBLE);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.setVideoURI(Uri.parse(mediaBean.getOriginalFilePath()));
                if (((float) MediaUtils.getMediaWidth(mContext, mediaBean.getOriginalFilePath()))
                        / MediaUtils.getMediaHeight(mContext, mediaBean.getOriginalFilePath()) > 3.0f / 4) {
                    RequestOptions options = RequestOptions
                            .frameOf(mediaBean.getStartTime() * 1000L)
                            .fitCenter();
                    Glide.with(mContext).load(mediaBean.getOriginalFilePath()).apply(options)
                            .into(mVideoView.getPreviewImageView());
                } else {
                    RequestOptions options = RequestOptions
                            .frameOf(mediaBean.getStartTime() * 1000L)
                            .fitCenter();
                    Glide.with(mContext).load(mediaBean.getOriginalFilePath()).apply(options)
                            .into(mVideoView.getPreviewImageView());
                }
            }

            // A state of "-1" shows the invalid overlay; any other state hides it.
            if (!TextUtils.isEmpty(mediaBean.getState()) && "-1".equals(mediaBean.getState())) {
                mLlInvalid.setVisibility(View.VISIBLE);
            } else {
                mLlInvalid.setVisibility(View.GONE);
            }
        }

        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRvVideoFrame.setLayoutManager(linearLayoutManager);
        videoFrameAdapter = new VideoFrameAdapter(mContext);
        videoFrameAdapter.setData(scrollData);
        mRvVideoFrame.setAdapter(videoFrameAdapter);
        // Two zero-width views with the strip's height are passed to the slider as its limit
        // views.
        TextView limitLeftView = new TextView(mContext);
        limitLeftView.setWidth(0);
        limitLeftView.setHeight((int) (getResources().getDimension(R.dimen.dp_66)));
        TextView limitRightView = new TextView(mContext);
        limitRightView.setWidth(0);
        limitRightView.setHeight((int) (getResources().getDimension(R.dimen.dp_66)));
        mDsCropVideo.setLimitView(limitLeftView, limitRightView);
    }

    private void initData() {
        if (handler == null) {
            handler = new Handler();
        }

        // Sets up the panels by element type: videos get volume, caption and an optional crop
        // area; photos get only a caption; text elements show their text and hide caption, volume
        // and crop.
        ElementBean elementBean = AppVariablesData.getSelectedElement().get(position);
        if (elementBean.getType().equals("video")) {
            mLlProgressRoot.setVisibility(View.VISIBLE);
            mTvElementText.setVisibility(View.GONE);
            mTvText.setVisibility(View.VISIBLE);
            //初始化时说明针对原视频
            mEsbOriginal.setProgress((int) (Float.valueOf(elementBean.getVolume()) * 1));
            mTvCurrentVolume.setText(elementBean.getVolume());
            if (!TextUtils.isEmpty(elementBean.getTxt())) {
                mTvText.setText(elementBean.getTxt());
            }

            long timeLength = 0;
            if (!TextUtils.isEmpty(elementBean.getTimeLength())) {
                // The stored length is seconds as text; an empty length leaves 0 ms.
                timeLength = (long) (Float.parseFloat(elementBean.getTimeLength()) * 1000);
            }

            String path = "";
            // Uses the local file when known, otherwise the CDN base URL plus the element's
            // storage path for this blog.
            if (!TextUtils.isEmpty(elementBean.getOriginalFilePath())) {
                path = elementBean.getOriginalFilePath();
            } else {
                path = AppConfig.OSS_CDN_FILE_URL + PathMangerUtils.getUrlSaveFilePath(elementBean,blogId);
            }

            // Crop times both zero ("0" or "0.0") mean no crop was set, and the crop area stays hidden.
            if ((elementBean.getCropStartTime().equals("0") || elementBean.getCropStartTime().equals("0.0"))
                    && (elementBean.getCropEndTime().equals("0") || elementBean.getCropEndTime().equals("0.0"))) {
                //说明没有剪切过
                mLlCropRoot.setVisibility(View.GONE);
            } else {
                if (elementBean.getType().equals("video")) {
                    mLlCropRoot.setVisibility(View.VISIBLE);
                    // Short videos fit their whole length on one screen; longer ones show the
                    // default crop length per screen. Taking the default as 15 s, a 9.5 s video
                    // gets a 9.5 s window and a 45 s video a 15 s window.
                    if (timeLength < (AppConfig.instantVideoCropDefaultLength * 1000)) {
                        initScrollData(timeLength, path, timeLength / 1000f, elementBean.getType());
                    } else {
                        initScrollData(timeLength, path, AppConfig.instantVideoCropDefaultLength, elementBean.getType());
                    }
                    // Must follow initScrollData, because the slider setup reads the
                    // oneScreenLength it sets.
                    initNormalDsCropVideo(elementBean);
                } else {
                    mLlCropRoot.setVisibility(View.GONE);
                }
            }
        } else if (elementBean.getType().equals("photo")) {
            mLlProgressRoot.setVisibility(View.GONE);
            mTvElementText.setVisibility(View.GONE);
            mTvText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the crop area's layout space for photos.
            mLlCropRoot.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(elementBean.getTxt())) {
                mTvText.setText(elementBean.getTxt());
            }
        } else if (elementBean.getType().equals("text")) {
            mTvElementText.setVisibility(View.VISIBLE);
            mTvElementText.setText(elementBean.getTxt());
            mTvText.setVisibility(View.INVISIBLE);
            mLlProgressRoot.setVisibility(View.GONE);
            mLlCropRoot.setVisibility(View.GONE);
            mLlOriginalProgressRoot.setVisibility(View.GONE);
        }

        // The edit field is filled from the media's text, not the element's caption, and stays
        // unfocusable until the caption label is tapped.
        String text = mediaBean.getText();
        if (!TextUtils.isEmpty(text)) {
            mEtText.setText(text);
            mEtText.setSelection(text.length());
        } else {
            mEtText.setHint(getString(R.string.say_something));
        }
        mEtText.setFocusable(false);
        mEtText.setFocusableInTouchMode(false);
        mEtText.clearFocus();
    }

    /**
     * Binds the views by id and gives the slider 22 left and right margins through
     * UIHelper.getLayoutManger.
     */
    private void findView() {
        mCropPhotoView = rootView.findViewById(R.id.cpv_crop_photo_view);
        mVideoView = rootView.findViewById(R.id.video_view);
        mIvPlayPause = rootView.findViewById(R.id.iv_play_pause);
        mIvPhotoView = rootView.findViewById(R.id.iv_photo_view);
        mLlInvalid = rootView.findViewById(R.id.ll_invalid);
        mNsvTextScroll = rootView.findViewById(R.id.nsv_text_scroll);
        mTvText = rootView.findViewById(R.id.tv_text);
        mTvElementText = rootView.findViewById(R.id.tv_element_text);
        mRvVideoFrame = rootView.findViewById(R.id.rv_video_frame);
        mDsCropVideo = rootView.findViewById(R.id.ds_crop_video);
        mTvSelectTime = rootView.findViewById(R.id.tv_select_time);
        mLlProgressRoot = rootView.findViewById(R.id.ll_progress_root);
        mTvOriginal = rootView.findViewById(R.id.tv_original);
        mTvCurrentVolume = rootView.findViewById(R.id.tv_current_volume);
        mLlOriginalProgressRoot = rootView.findViewById(R.id.ll_original_progress_root);
        mEsbOriginal = rootView.findViewById(R.id.esb_original);
        mLlInputTextRoot = rootView.findViewById(R.id.ll_input_text_root);
        mLlEditFilmAttRoot = rootView.findViewById(R.id.ll_edit_film_att_root);
        mTvComplete = rootView.findViewById(R.id.tv_complete);
        mEtText = rootView.findViewById(R.id.et_text);
        mLlCropRoot = rootView.findViewById(R.id.ll_crop_root);
        mViewMiddleLimb = rootView.findViewById(R.id.view_middle_limb);
        mLlClimb = rootView.findViewById(R.id.ll_climb);

        //设置滑块的左右边距
        UIHelper.getLayoutManger(mDsCropVideo)
                .setLeftMargin(22)
                .setRightMargin(22);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 对于视频
     *
     * @param timeLength
     */
    private void initScrollData(long timeLength, String videoPath, float constantTime, String type) {
        // Window length in ms; each item covers a tenth of the window, so part = length / (window
        // / 10), at least 10. A 45 s video with a 15 s window gives 30 items; a 9.5 s video with a
        // 9.5 s window gives 10.
        oneScreenLength = constantTime * 1000f;
        scrollData.clear();
        int part = (int) ((timeLength / 1000f) / (constantTime / 10f));
        if (part < 10) {
            part = 10;
        }
        for (int i = 0; i < part; i++) {
            VideoFrameBean videoFrameBean = new VideoFrameBean();
            // Every frame item carries the same colour, video path, total duration and element
            // type for the adapter.
            videoFrameBean.setColorRes(getResources().getColor(R.color.color_F9752B));
            videoFrameBean.setPath(videoPath);
            videoFrameBean.setDuration(timeLength);
            videoFrameBean.setElementType(type);
            scrollData.add(videoFrameBean);
        }
        // A blank bean is added at each end, so the strip holds two more items than frames.
        scrollData.add(0, new VideoFrameBean());
        scrollData.add(new VideoFrameBean());
        videoFrameAdapter.notifyDataSetChanged();
    }

    /**
     * 根据视频初始化滑块部分
     *
     * @param elementBean
     */
    private void initNormalDsCropVideo(ElementBean elementBean) {
        RangeDoubleSliderView.Builder builder = new RangeDoubleSliderView.Builder();

        //视频的长度
        long totalTime = 0;
        // Total video length in ms; an empty stored length gives 0.
        if (!TextUtils.isEmpty(elementBean.getTimeLength())) {
            totalTime = (long) (Float.parseFloat(elementBean.getTimeLength()) * 1000f);
        }

        // maxTime is the crop limit in seconds, lowered to the video length when the video is
        // shorter.
        float maxTime = AppConfig.instantVideoCropMaxLength;

        if ((float) totalTime < (maxTime * 1000F)) {
            maxTime = totalTime / 1000f;
        }

        long currentStartTime = 0L;

        /*****************
         * **************
         * *****************      设置默认截取时长
         * *****************
         * *****************
         ********************/
        long startTime = 0;
        long endTime = 0;
        // Without a stored range the crop starts at 0 and covers maxTime capped at the total
        // length, and that range is written back to the element. Taking maxTime as 30 s and a 45 s
        // video, the range is 0 to 30000 ms, stored as "0.0" and "30.0".
        if (TextUtils.isEmpty(elementBean.getCropStartTime()) || TextUtils.isEmpty(elementBean.getCropEndTime())) {
            startTime = 0;
            endTime = (long) (maxTime * 1000);

            //如果最大裁剪范围比总时长大，则只设置总时长
            if (endTime < totalTime) {
                endTime = startTime + endTime;
            } else {
                endTime = totalTime;
            }
            elementBean.setCropStartTime(String.valueOf(startTime / 1000f));
            elementBean.setCropEndTime(String.valueOf(endTime / 1000f));
        } else {
            // A stored range is parsed from seconds to ms; a negative start is shifted to 0
            // keeping the length.
            startTime = (long) (Float.parseFloat(elementBean.getCropStartTime()) * 1000F);
            endTime = (long) (Float.parseFloat(elementBean.getCropEndTime()) * 1000F);
            if (startTime < 0) {
                endTime = endTime - startTime;
                startTime = 0;
            }
        }

        // For videos longer than one default screen, the strip offset is chosen so the range is
        // visible. A range at least one screen long starts the window at its start, giving a
        // window-relative start of 0 and an end equal to its length. A shorter range ending past
        // the first screen scrolls just far enough to put its end at the window edge: with a 15 s
        // default, 20 s to 28 s gives scrollCurrentTime 13.0 and handles at 7 s and 15 s.
        if (totalTime > (AppConfig.instantVideoCropDefaultLength * 1000)) {
            /*******************
             * ************
             * ************         判断两个控点是否在一屏，如果不在，则scrollCurrentTime不能等于0
             * ************
             **********************/
            long distance = endTime - startTime;
            if (distance >= AppConfig.instantVideoCropDefaultLength * 1000) {
                scrollCurrentTime = startTime / 1000.0f;
                endTime = distance;
            } else {
                long offset = endTime - AppConfig.instantVideoCropDefaultLength * 1000;
                if (offset <= 0) {
                    scrollCurrentTime = 0;
                } else {
                    scrollCurrentTime = offset / 1000.0f;
                    endTime = endTime - offset;
                    startTime = startTime - offset;
                }
                currentStartTime = startTime;
            }
        } else {
            scrollCurrentTime = 0;
            currentStartTime = startTime;
        }

        // The fields are seconds within the window; the local currentStartTime shadows the field
        // and is in ms.
        this.currentStartTime = currentStartTime / 1000f;
        this.currentEndTime = endTime / 1000f;

        //当前时长
        long currentCurrent = endTime - currentStartTime;

        // Converts scrollCurrentTime back to pixels, the inverse of onScrolled, using the
        // oneScreenLength set by initScrollData; the scroll is posted to the strip's message
        // queue. With a 15000 ms window, 13.0 s gives 13000 / 1500 ≈ 8.67 item widths.
        final int scrollBy = UIHelper.balanceValue((scrollCurrentTime * 1000 / (oneScreenLength / 10f)) * UIHelper.calculateValue(31.25f));
        mRvVideoFrame.post(new Runnable() {
            @Override
            public void run() {
                mRvVideoFrame.scrollBy(scrollBy, 0);
            }
        });

        // The range length passed to the slider is raised to the minimum crop length; the minimum
        // itself is then capped at the video length, so a 2 s video with a 3 s minimum gets a 2 s
        // minimum.
        if (currentCurrent < (int) (AppConfig.instantVideoCropMinLength * 1000f)) {
            currentCurrent = (long) (AppConfig.instantVideoCropMinLength * 1000);
        }

        int minCurrent = AppConfig.instantVideoCropMinLength * 1000;
        if (minCurrent > (int) totalTime) {
            minCurrent = (int) totalTime;
        }

        float totalTimeLength = minCurrent / 1000F;

        // maxTime is raised to at least the capped minimum, so the slider's maximum and total are
        // never below minCurrent.
        if (maxTime < totalTimeLength) {
            maxTime = totalTimeLength;
        }

        //左边的图标
        Drawable leftNormal = getResources().getDrawable(R.mipmap.edit_icon_left);
        Drawable leftTouch = getResources().getDrawable(R.mipmap.edit_icon_left_pressed);
        //右边的图标
        Drawable rightNormal = getResources().getDrawable(R.mipmap.edit_icon_right);
        Drawable rightTouch = getResources().getDrawable(R.mipmap.edit_icon_right_pressed);

        // All slider values are in ms: maximum and total are the crop limit, and the range starts
        // at the window-relative start with the length computed above.
        builder
                .setMaxCurrent((int) (maxTime * 1000))//视频最大的时长 ms
                .setMinCurrent(minCurrent)
                .setStartCurrent((int) currentStartTime)
                .setDurationCurrent((int) currentCurrent)//设置当前滑块的区间
                .setLeftNormalDrawableThumb(leftNormal)
                .setLeftTouchDrawableThumb(leftTouch)
                .setRightNormalDrawableThumb(rightNormal)
                .setRightTouchDrawableThumb(rightTouch)
                .setTotalCurrent((int) (maxTime * 1000))
                .setLockLength(true);


        mDsCropVideo.setBuilder(builder);
        mDsCropVideo.setVisibility(View.VISIBLE);

        mTvSelectTime.setText(String.format(getString(R.string.has_select_time), decimalFormat.format(this.currentEndTime - this.currentStartTime)));

        // From here oneScreenLength is the crop limit maxTime in ms, which the playhead mapping in
        // the poll and drag handlers uses.
        oneScreenLength = maxTime * 1000;
        //开启线程监听播放位置
        startShowProgressLine(true);
    }

    /**
     * Always hides the slider's progress line first. Starting places the playhead at the current
     * position, clamped between the handles, and starts the poll; stopping clears isCanPlay and
     * stops the poll.
     */
    private void startShowProgressLine(boolean isStart) {
        mDsCropVideo.setShowProgressLine(false);
        if (isStart) {
            currentPosition = mVideoView.getCurrentPosition();
            long ms = currentPosition + 1 - (long) (scrollCurrentTime * 1000);
            FrameLayout.LayoutParams decorParams = (FrameLayout.LayoutParams) (mLlClimb).getLayoutParams();

            // Same time-to-pixel mapping as the poll, applied to the handle times minus the strip
            // offset in ms.
            int startLeft = (int) (((long) ((currentStartTime * 1000) - (scrollCurrentTime * 1000)) / oneScreenLength) * (UIHelper.getScreenWidth() - UIHelper.calculateValue(37.75f) * 2) + UIHelper.calculateValue(31.75f));
            int endRight = (int) (((long) ((currentEndTime * 1000) - (scrollCurrentTime * 1000)) / oneScreenLength) * (UIHelper.getScreenWidth() - UIHelper.calculateValue(37.75f) * 2) + UIHelper.calculateValue(31.75f));
            int currentPot = (int) ((ms / oneScreenLength) * (UIHelper.getScreenWidth() - UIHelper.calculateValue(37.75f) * 2) + UIHelper.calculateValue(31.75f));


            if (currentPot < startLeft) {
                currentPot = startLeft;
            }

            if (currentPot > endRight) {
                currentPot = endRight;
            }
            decorParams.leftMargin = currentPot;

            mLlClimb.setLayoutParams(decorParams);
            progressPollRepeater.start();
        } else {
            isCanPlay = false;
            progressPollRepeater.stop();
        }
    }
}

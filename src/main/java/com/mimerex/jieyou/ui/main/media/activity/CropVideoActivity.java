/*
 * Lets the user trim a video and turns the chosen span into an ElementBean. The source comes from
 * intent extras: a recorded VideoBean, a MaterialBean or an existing ElementBean. A horizontal
 * RecyclerView strip sits under a RangeDoubleSliderView. The slider gives the in and out points in
 * seconds, and scrolling the strip adds the offset scrollCurrentTime, so every seek targets slider
 * time plus scroll offset. The slider is set up only on the first onPrepared, and seekComplete
 * throttles seeks while the user drags. On confirm, crop times, size and a cover image are written
 * to the element on a background task, which then adds it to the shared selected-element list and
 * either posts an event or opens the publish screen.
 */
package com.mimerex.jieyou.ui.main.media.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.devbrackets.android.exomedia.util.Repeater;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.model.databean.AdjustParam;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.model.event.AddElementEvent;
import com.mimerex.jieyou.model.event.CloseBuildEvent;
import com.mimerex.jieyou.model.event.EditElementEvent;
import com.mimerex.jieyou.model.event.RecordSelectedTabEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.media.adapter.VideoFrameAdapter;
import com.mimerex.jieyou.ui.main.media.model.MaterialBean;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.ui.main.media.model.VideoFrameBean;
import com.mimerex.jieyou.ui.main.media.utils.MediaUtils;
import com.mimerex.jieyou.ui.main.publish.activity.PublishSupplyAndDemandActivity;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.BitmapUtils;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.utils.VideoUtil;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;
import com.mimerex.jieyou.weiget.EditSeekBar;
import com.mimerex.jieyou.weiget.ProgressTextView;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.mimerex.jieyou.weiget.slider.RangeDoubleSliderView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 录制的视频裁剪
 */
public class CropVideoActivity extends BaseActivity {
    
    private FrameLayout mFlTitleRoot;
    private VideoView mVideoView;
    private LinearLayout mLlLeftBack;
    private ImageView mIvLeftBack;
    private TextView mTvLeft;
    private AppCompatImageView mIvRight;
    private FrameLayout mFlDsCropRoot;
    private RecyclerView mRvVideoFrame;
    private RangeDoubleSliderView mDsCropVideo;
    private ImageView mIvPlayPause;
    private TextView mTvSelectTime;
    private AppCompatImageView mIvDelete;
    private TextView mTvOriginal;
    private LinearLayout mLlOriginalProgressRoot;
    private ProgressTextView mPtvOriginalProgress;
    private EditSeekBar mEsbOriginal;
    private ElementBean elementBean;
    private MaterialBean materialBean;
    private VideoBean videoBean;
    private int position;     //点击进入的时候位置.
    private String blogId; //视频的id
    private LinearLayoutManager linearLayoutManager;
    /**
     * Seek gate: drag and scroll handlers issue a seek only while this is true and clear it
     * afterwards; onSeekComplete sets it back to true 200 ms later, so rapid slider events do not
     * stack seeks.
     */
    private boolean seekComplete = true;
    private float videoCurrentTime; // mp4当前播放到的最后
    /**
     * Both limits are in seconds. initView sets the maximum to 60 and the minimum to 3 only when
     * the intent carries extras.
     */
    private float videoCropMinLength;  //最小裁减区间
    private float videoCropMaxLength;  //最大裁减区间
    /**
     * Items for the frame strip: initScrollData fills it and onDestroy clears it. The adapter
     * holds this same list, so notifyDataSetChanged after edits is enough.
     */
    private List<VideoFrameBean> scrollData = new ArrayList<>();
    private VideoFrameAdapter videoFrameAdapter;
    private String fileOriginalFilePath;
    /**
     * Last player position in milliseconds, read by startShowProgressLine and by the repeater to
     * place the slider's progress line.
     */
    private long currentPosition;
    /**
     * Polls the player position to animate the progress line. startShowProgressLine(true) starts
     * it, startShowProgressLine(false) stops it, and onDestroy stops it if still running.
     */
    private Repeater progressPollRepeater = new Repeater();
    /**
     * 单位是秒
     */
    private float currentStartTime; //入点
    /**
     * 单位是秒
     */
    private float currentEndTime;  //出点
    /**
     * 底下recyclerView左右滑动的时候,进度的当前时间
     */
    private float scrollCurrentTime;
    /**
     * Fresh AdjustParam used as the first entry of the element's adjust list; onSuccess replaces
     * it with a new one on confirm.
     */
    private AdjustParam currentAdjustParam;
    /**
     * Total source length in milliseconds, set in initDsCropVideo.
     */
    private long totalLength;   //视频文件总时长
    /**
     * Longest selectable span in seconds, the smaller of videoCropMaxLength and the source length:
     * a 45 s video gives 45, a 90 s video gives 60.
     */
    private float maxTimeLength;
    /**
     * Set on the first onPrepared only. onPause does nothing before it, and confirm refuses to
     * save without it.
     */
    private boolean firstPrepared;
    /**
     * When true, pressing play seeks to the in point plus scroll offset; when false, play just
     * reshows the progress line from the current position.
     */
    private boolean isNeedSeekPlay;
    /**
     * True only while the right (out point) handle is being dragged; onCompletion then parks the
     * player at the in point instead of looping on.
     */
    private boolean onStartTouch;//在刻度的时候
    private boolean completion;
    /**
     * Set when play is pressed and cleared when the progress line is hidden. onSeekComplete
     * reshows the line only while this is true.
     */
    private boolean isCanPlay;//是否可以播放
    /**
     * Volume as seekbar progress; the player gets progress / 200, so 100 becomes 0.5. It is saved
     * on the element as a string on confirm.
     */
    private int currentVolume = 0;
    /**
     * Formats the selected length to one decimal, e.g. 12.34 s shows as "12.3".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Extra "isEditData": 1 or 2 adds the element and posts AddElementEvent; any other value,
     * including the default 0, opens the publish screen.
     */
    private int isEditData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are looked up first, initView reads the extras and builds the
        // element, initData sizes the strip from them, listeners are attached, and only then does
        // loadData set the video source, so the prepared listener exists before loading starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_video);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findView();
        initView();
        initData();
        initListener();
        loadData();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Before the first prepare there is no playback or slider to reset, so this is skipped.
        if (firstPrepared) {
            mVideoView.pause();
            startShowProgressLine(false);
            setPlayIconState(true);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Release is posted to the view's message queue instead of being called directly. The
            // repeater is stopped afterwards so it no longer reads the player position.
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    mVideoView.release();
                }
            });
            scrollData.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressPollRepeater != null && progressPollRepeater.isRunning()) {
            progressPollRepeater.stop();
        }
    }
    
    private void findView() {
        mFlTitleRoot = findViewById(R.id.fl_title_root);
        mVideoView = findViewById(R.id.video_view);
        mLlLeftBack = findViewById(R.id.ll_left_back);
        mIvLeftBack = findViewById(R.id.iv_left_back);
        mTvLeft = findViewById(R.id.tv_left);
        mIvRight = findViewById(R.id.iv_right);
        mFlDsCropRoot = findViewById(R.id.fl_ds_crop_root);
        mRvVideoFrame = findViewById(R.id.rv_video_frame);
        mDsCropVideo = findViewById(R.id.ds_crop_video);
        mIvPlayPause = findViewById(R.id.iv_play_pause);
        mTvSelectTime = findViewById(R.id.tv_select_time);
        mIvDelete = findViewById(R.id.iv_delete);
        mTvOriginal = findViewById(R.id.tv_original);
        mLlOriginalProgressRoot = findViewById(R.id.ll_original_progress_root);
        mPtvOriginalProgress = findViewById(R.id.ptv_original_progress);
        mEsbOriginal = findViewById(R.id.esb_original);
        
        //适配
        UIHelper.getLayoutManger(mIvPlayPause).setWidthAndHeight(70, 70);
        UIHelper.getLayoutManger(mFlTitleRoot).setHeight(40).setTopMargin(25);
        UIHelper.getLayoutManger(mLlLeftBack).setLeftMargin(10).setRightMargin(10);
        UIHelper.getLayoutManger(mIvLeftBack).setWidthAndHeight(17, 17);
        
        UIHelper.getLayoutManger(mTvLeft).setLeftMargin(1);
        UIHelper.getLayoutManger(mIvRight).setWidth(60f);
        
        UIHelper.getLayoutManger(mTvSelectTime).setBottomMargin(159).setLeftMargin(16);
        UIHelper.getLayoutManger(mFlDsCropRoot).setBottomMargin(30);
        
        UIHelper.getLayoutManger(mRvVideoFrame).setHeight(66);
        UIHelper.getLayoutManger(mDsCropVideo).setHeight(66).setLeftMargin(22).setRightMargin(22);
        UIHelper.getLayoutManger(mIvDelete).setWidth(52f).setRightMargin(60);
        UIHelper.getLayoutManger(mTvOriginal).setLeftMargin(15);
        UIHelper.getLayoutManger(mLlOriginalProgressRoot).setLeftMargin(13).setRightMargin(15);
        UIHelper.getLayoutManger(mPtvOriginalProgress).setHeight(12).setLeftMargin(10).setRightMargin(10);
        
        mTvLeft.setTextSize(16f);
    }
    
    private void initView() {
        // The extras are read inside one try block: a failed cast is only logged, and later fields
        // stay unset. The crop limits below are set only when extras exist.
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                videoBean = (VideoBean) getIntent().getExtras().getSerializable("mediaBean");// 视频的基本信息,用来生成
                // ElementBean
                materialBean = (MaterialBean) getIntent().getExtras().getSerializable("materialBean");
                elementBean = (ElementBean) getIntent().getExtras().getSerializable("elementBean");
                position = getIntent().getExtras().getInt("position");     //点击进入的时候位置.
                blogId = getIntent().getExtras().getString("filmId");
                isEditData = getIntent().getExtras().getInt("isEditData", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoCropMaxLength = 60;
            if (videoCropMinLength == 0) {
                videoCropMinLength = 3;
            }
        }
        mIvDelete.setVisibility(View.GONE);
        //初始化ElementBean
        initElementBean();
        // Two empty, zero-width views as tall as the strip serve as the slider's limit views, so
        // the handle labels take no visible space.
        TextView labelView1 = new TextView(mContext);
        labelView1.setWidth(0);
        labelView1.setHeight((int) getResources().getDimension(R.dimen.dp_66));
        
        TextView labelView2 = new TextView(mContext);
        labelView2.setWidth(0);
        labelView2.setHeight((int) getResources().getDimension(R.dimen.dp_66));
        
        mDsCropVideo.setLimitView(labelView1, labelView2);
        // The seekbar and its label start at currentVolume, which is 0 here.
        mEsbOriginal.setProgress(currentVolume);
        mPtvOriginalProgress.setProgress(currentVolume, currentVolume + "");
    }
    
    private void initData() {
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRvVideoFrame.setLayoutManager(linearLayoutManager);
        videoFrameAdapter = new VideoFrameAdapter(mContext);
        videoFrameAdapter.setData(scrollData);
        mRvVideoFrame.setAdapter(videoFrameAdapter);
        // Picks the media length in milliseconds that sizes the strip. A VideoBean's file is
        // measured directly; a material's or element's length string is in seconds and is
        // multiplied by 1000, e.g. "12.5" becomes 12500. The material case passes an empty path to
        // the frames.
        if (videoBean != null) {
            long mediaLength = MediaUtils.getMediaLength(videoBean.getOriginalFilePath());
            fileOriginalFilePath = videoBean.getOriginalFilePath();
            initScrollData(mediaLength, videoBean.getOriginalFilePath());
        } else if (materialBean != null) {
            long mediaLength = (long) (Float.parseFloat(materialBean.getMaterialTimeLength()) * 1000);
            fileOriginalFilePath = "";
            initScrollData(mediaLength, "");
        } else {
            long mediaLength = (long) (Float.parseFloat(elementBean.getTimeLength()) * 1000);
            fileOriginalFilePath = elementBean.getOriginalFilePath();
            initScrollData(mediaLength, fileOriginalFilePath);
        }
        
    }
    
    private void initListener() {
        // Back leaves without saving anything to the element.
        mLlLeftBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                finish();
            }
        });
        
        mDsCropVideo.addOnSliderChangerListener(new RangeDoubleSliderView.OnSliderChangerListener() {
            @Override
            public void onStartTouch(int currentState) {
                startShowProgressLine(false);
                mVideoView.pause();
            }
            
            @Override
            public void onLeftSliderChange(int leftValue, int rightValue, int labelValue) {
                // Slider values arrive in milliseconds. The seek target adds the strip offset:
                // left 2000 with scroll 6.0 s seeks to 8000 ms, and only if the previous seek has
                // finished.
                currentStartTime = leftValue / 1000f;
                currentEndTime = rightValue / 1000f;
                isNeedSeekPlay = true;
                if (seekComplete) {
                    mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000f));
                }
                seekComplete = false;
                mTvSelectTime.setText(String.format(getString(R.string.has_select_time), decimalFormat.format(currentEndTime - currentStartTime)));
            }
            
            @Override
            public void onRightSliderChange(int leftValue, int rightValue, int labelValue) {
                currentStartTime = leftValue / 1000f;
                currentEndTime = rightValue / 1000f;
                isNeedSeekPlay = true;
                // Dragging the right handle marks onStartTouch and seeks to the out point so the
                // end frame is visible; onCompletion uses the flag.
                onStartTouch = true;
                if (seekComplete) {
                    mVideoView.seekTo((long) ((currentEndTime + scrollCurrentTime) * 1000f));
                }
                seekComplete = false;
                mTvSelectTime.setText(String.format(getString(R.string.has_select_time), decimalFormat.format(currentEndTime - currentStartTime)));
            }
            
            @Override
            public void onStopTouch(int currentState) {
                // On release the player always returns to the in point, without the seek gate, and
                // resumes playing with the progress line.
                mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000f));
                mTvSelectTime.setText(String.format(getString(R.string.has_select_time), decimalFormat.format(currentEndTime - currentStartTime)));
                startShowProgressLine(true);// 展示进度线
                mVideoView.start();
                onStartTouch = false;
            }
        });
        
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video pauses it if playing. If it is not playing but the play icon
                // is hidden, the same pause state is forced so the icon reappears.
                if (mVideoView != null && mVideoView.isPlaying()) {
                    setPlayIconState(true); // 展示播放图标
                    mVideoView.pause();
                    isNeedSeekPlay = false;
                    startShowProgressLine(false);
                } else {
                    if (!mIvPlayPause.isShown()) {
                        setPlayIconState(true); // 展示播放图标
                        mVideoView.pause();
                        isNeedSeekPlay = false;
                        startShowProgressLine(false);
                    }
                }
            }
        });
        mIvPlayPause.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Play restarts when a completion was recorded and otherwise starts. With
                // isNeedSeekPlay it then seeks to the in point plus scroll offset; without it the
                // line resumes from where playback was paused.
                if (mVideoView != null && mVideoView.isPlaying()) {
                    setPlayIconState(true); // 展示播放图标
                    mVideoView.pause();
                    startShowProgressLine(false);
                } else {
                    if (completion) {
                        completion = false;
                        mVideoView.restart();
                    } else {
                        completion = false;
                        mVideoView.start();
                    }
                    if (isNeedSeekPlay) {
                        mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000f / 1f));
                    } else {
                        mDsCropVideo.setShowProgressLine(true);
                    }
                    isCanPlay = true;
                    startShowProgressLine(true);// 展示进度线
                    setPlayIconState(false);
                }
            }
        });
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                AppLog.i(TAG, "onPrepared: videoCurrentTime=" + videoCurrentTime);
                // Only the first prepare starts playback, applies the volume and builds the
                // slider; later prepares leave the slider and the saved crop untouched.
                if (!firstPrepared) {
                    firstPrepared = true;
                    mVideoView.start();
                    mVideoView.setVolume(currentVolume / 200f);
                    startShowProgressLine(true);// 展示进度线
                    setPlayIconState(false);
                    
                    initDsCropVideo();
                }
            }
        });
        mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                return false;
            }
        });
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // While the right handle is held, playback restarts and 200 ms later is paused at
                // the in point, hiding the line. Otherwise it restarts and seeks to the in point,
                // looping the selection.
                if (onStartTouch) {
                    //出点视频播放完毕
                    mVideoView.restart();
                    isNeedSeekPlay = true;
                    mVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoView.pause();
                            startShowProgressLine(false);// 隐藏进度线
                            mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000f));// 自动循环
                        }
                    }, 200);
                } else {
                    mVideoView.restart();
                    isNeedSeekPlay = true;
                    mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000f));// 自动循环
                }
            }
        });
        mVideoView.setOnSeekCompletionListener(new OnSeekCompletionListener() {
            @Override
            public void onSeekComplete() {
                if (mDsCropVideo != null) {
                    // The gate reopens 200 ms after the seek ends, not immediately, spacing out
                    // seeks from continuous drag events.
                    mDsCropVideo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            seekComplete = true;
                        }
                    }, 200);
                }
                // The progress line is shown again only if the user had pressed play since it was
                // last hidden.
                if (isCanPlay) {
                    if (mDsCropVideo != null) {
                        mDsCropVideo.setShowProgressLine(true);
                        isNeedSeekPlay = true;
                    }
                }
            }
        });
        mVideoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                
                // Buffer updates serve as the periodic check for the out point: once the position
                // reaches out point plus scroll offset, playback jumps back to the in point,
                // subject to the seek gate.
                if (!isFinishing()) {
                    // 播放到出点之后跳回入点
                    if ((elementBean != null) && mVideoView.getCurrentPosition() >= (currentEndTime + scrollCurrentTime) * 1000f) {
                        if ((mVideoView != null) && mVideoView.isPlaying()) {
                            isNeedSeekPlay = true;
                            if (seekComplete) {
                                mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000f));
                            }
                            seekComplete = false;
                        }
                    } else {
                        if ((mVideoView != null) && mVideoView.isPlaying()) {
                            // While playing and not at the out point, a visible play icon is
                            // hidden so it matches the playing state.
                            if (mIvPlayPause.isShown()) {
                                setPlayIconState(false); // 隐藏播放图标
                            }
                        }
                    }
                    
                }
            }
        });
        progressPollRepeater.setRepeatListener(new Repeater.RepeatListener() {
            @Override
            public void onRepeat() {
                currentPosition = mVideoView.getCurrentPosition();
                if (mDsCropVideo != null) {
                    // The line position is relative to the visible strip, so the scroll offset is
                    // subtracted: position 9000 ms with scroll 6.0 s gives 3001.
                    mDsCropVideo.startCurrentAnimation(currentPosition + 1 - (long) (scrollCurrentTime * 1000f));
                    // 两次的position可能一样->引导线不刷新,所以加一
                }
            }
        });
        
        mIvRight.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The button is disabled first so a second tap cannot start another save. Saving
                // needs a prepared player and an out point after the in point; otherwise a dialog
                // is shown and the activity closes.
                mIvRight.setEnabled(false);
                float selectTime = currentEndTime - currentStartTime;
                if (firstPrepared && selectTime > 0) {
                    saveElementStatus();
                    generateCoverAndAddElement();
                } else {
                    showCustomDialog(getString(R.string.can_not_play_this_video_or_video_is_not_prepared), "iknow").setOnIKnowClickListener(new CustomDialog.OnCustomClickListener() {
                        @Override
                        public void onClick(CustomDialog customDialog) {
                            customDialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        });
        mRvVideoFrame.addOnScrollListener(new RecyclerView.OnScrollListener() {
            
            // Total horizontal scroll in pixels, accumulated from each dx since this listener was
            // attached.
            float mOffsetX = 0;
            
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // While the strip is dragged or settling, playback pauses. When it stops, playback
                // resumes from the in point at the new offset.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startShowProgressLine(true);
                    isNeedSeekPlay = true;
                    mVideoView.start();
                    mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000f));
                } else {
                    mVideoView.pause();
                }
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mOffsetX += dx;
                // 将横向滚动的距离换算成时间偏移
                scrollCurrentTime = UIHelper.balanceValue((mOffsetX / UIHelper.calculateValue(30.5f)) * 6 * 1000f) / 1000f;
                isNeedSeekPlay = true;
                if (seekComplete) {
                    mVideoView.seekTo((long) ((currentStartTime + scrollCurrentTime) * 1000f));
                }
                seekComplete = false;
            }
        });
        mEsbOriginal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change updates the stored volume, the player volume (progress / 200) and
                // the progress label together.
                currentVolume = progress;
                mVideoView.setVolume(progress / 200f);
                mPtvOriginalProgress.setProgress(progress, String.valueOf(progress));
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            
            }
        });
        mIvDelete.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                showCustomDialog(getString(R.string.is_delete_this_video), "delete_and_cancel").setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        customDialog.dismiss();
                    }
                }).setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        customDialog.dismiss();
                        // Removes the entry at the position given in the extras from the shared
                        // selected list, then posts EditElementEvent.
                        AppVariablesData.getSelectedElement().remove(position);
                        EventBus.getDefault().post(new EditElementEvent());
                    }
                });
            }
        });
    }
    
    private void loadData() {
        // A VideoBean's path wins; otherwise the element's path is used if set. With neither, no
        // source is set and onPrepared never runs, so confirm shows the dialog.
        if (videoBean != null) {
            mVideoView.setVideoURI(Uri.parse(videoBean.getOriginalFilePath()));
        } else if (elementBean.getOriginalFilePath() != null) {
            mVideoView.setVideoURI(Uri.parse(elementBean.getOriginalFilePath()));
        }
    }
    
    /**
     * @param seconds 时间长度(毫秒)
     */
    private void initScrollData(long seconds, String path) {
        // One strip item per six seconds, never fewer than ten, plus a blank item at each end:
        // 90000 ms gives 15 + 2 = 17 items, and 30000 ms gives 10 + 2 = 12. Every item carries the
        // full duration and the same path.
        int pageNum = (int) (seconds / 1000f / 6f);// 每6秒一项,至少10项
        if (pageNum < 10) {
            pageNum = 10;
        }
        for (int i = 0; i < pageNum; i++) {
            VideoFrameBean videoFrameBean = new VideoFrameBean();
            videoFrameBean.setColorRes(getResources().getColor(R.color.color_F9752B));
            videoFrameBean.setElementType("video");
            videoFrameBean.setPath(path);
            videoFrameBean.setDuration((float) seconds);
            scrollData.add(videoFrameBean);
        }
        scrollData.add(0, new VideoFrameBean());// 起始空白项
        scrollData.add(new VideoFrameBean());// 末尾空白项
        videoFrameAdapter.notifyDataSetChanged();
    }
    
    private void initElementBean() {
        // An element passed in the extras is used as it is. Otherwise one is built from the
        // VideoBean or the MaterialBean, and each gets a single fresh AdjustParam.
        if (elementBean == null) {
            elementBean = new ElementBean();
            if (videoBean != null) {
                elementBean.setUserId(AppConfig.currentUserId);
                // The id is a random UUID with its dashes removed, 32 hex characters.
                elementBean.setEid(UUID.randomUUID().toString().replace("-", ""));
                elementBean.setType("video");
                elementBean.setOriginalSound("2");
                elementBean.setPlaySpeed(String.valueOf(1f));
                elementBean.setSuffix("mp4");
                elementBean.setFileSize(String.valueOf(videoBean.getSize()));
                elementBean.setMd5("");
                elementBean.setEwidth(String.valueOf(videoBean.getWidth()));
                elementBean.setEheight(String.valueOf(videoBean.getHeight()));
                elementBean.setOriginalFilePath(videoBean.getOriginalFilePath());
                elementBean.setVolume("0");
                
                currentAdjustParam = new AdjustParam();
                List<AdjustParam> list = new ArrayList<>();
                list.add(currentAdjustParam);
                elementBean.setAdjust(list);
            } else if (materialBean != null) {
                elementBean.setUserId("00000000-0000-0000-0000-000000000000");
                elementBean.setEid(materialBean.getMaterialId());
                elementBean.setType("video");
                elementBean.setOriginalSound("2");
                elementBean.setPlaySpeed(String.valueOf(1f));
                elementBean.setSuffix(materialBean.getMaterialSuffix());
                elementBean.setFileSize("");
                elementBean.setMd5("");
                elementBean.setEwidth(materialBean.getMaterialWidth());
                elementBean.setEheight(materialBean.getMaterialHeight());
                elementBean.setVolume("0");
                
                currentAdjustParam = new AdjustParam();
                List<AdjustParam> list = new ArrayList<>();
                list.add(currentAdjustParam);
                elementBean.setAdjust(list);
            }
        }
    }
    
    private void startShowProgressLine(boolean isStart) {
        // Showing puts the line at the current position minus the scroll offset and starts
        // polling. Hiding clears isCanPlay, parks the line at the in point and stops polling.
        if (isStart) {
            currentPosition = mVideoView.getCurrentPosition();
            if (mDsCropVideo != null) {
                mDsCropVideo.setShowProgressLine(true);
                mDsCropVideo.startCurrentAnimation(currentPosition + 1 - (long) (scrollCurrentTime * 1000f));
                // 两次的position可能一样->引导线不刷新,所以加一
            }
            progressPollRepeater.start();
        } else {
            if (mDsCropVideo != null) {
                mDsCropVideo.setShowProgressLine(false);
                isCanPlay = false;
                mDsCropVideo.startCurrentAnimation((long) (currentStartTime * 1000f / 1f));
            }
            progressPollRepeater.stop();
        }
    }
    
    private void setPlayIconState(boolean isShow) {
        if (isShow) {
            mIvPlayPause.setVisibility(View.VISIBLE);
        } else {
            mIvPlayPause.setVisibility(View.GONE);
        }
    }
    
    private void initDsCropVideo() {
        RangeDoubleSliderView.Builder builder = new RangeDoubleSliderView.Builder();
        try {
            // A VideoBean's media length string is used as milliseconds as it stands, while an
            // element's time length is in seconds and is scaled by 1000. If parsing fails, the
            // player's duration is used instead.
            if (videoBean != null) {
                long mediaLength = (long) (Float.parseFloat(videoBean.getMediaLength()) * 1f);
                totalLength = mediaLength;
            } else {
                long mediaLength = (long) (Float.parseFloat(elementBean.getTimeLength()) * 1000);
                totalLength = mediaLength;
            }
        } catch (Exception e) {
            e.printStackTrace();
            totalLength = mVideoView.getDuration();
        }
        if ((long) (videoCropMaxLength * 1000f) > totalLength) {
            maxTimeLength = totalLength / 1000f;
        } else {
            maxTimeLength = videoCropMaxLength;
        }
        
        long startTime = 0;
        long endTime = totalLength;
        // With no saved crop, the in point is 0 and the out point is capped at maxTimeLength. A
        // 90000 ms video gives in 0.0, out 60.0 and length 60.0, written back as strings in
        // seconds. A saved crop is parsed back to milliseconds.
        if (TextUtils.isEmpty(elementBean.getCropStartTime()) || TextUtils.isEmpty(elementBean.getCropEndTime())) {
            if ((long) (maxTimeLength * 1000f) < endTime) {
                endTime = startTime + (long) (maxTimeLength * 1000f);
            }
            
            elementBean.setCropStartTime(String.valueOf(startTime / 1000f));
            elementBean.setCropEndTime(String.valueOf(endTime / 1000f));
            elementBean.setTimeLength(String.valueOf(endTime / 1000f - startTime / 1000f));
        } else {
            startTime = (long) (Float.parseFloat(elementBean.getCropStartTime()) * 1000f);
            endTime = (long) (Float.parseFloat(elementBean.getCropEndTime()) * 1000f);
        }
        
        // The slider's total range is the source length capped at 60000 ms.
        int maxDuration = (int) totalLength;
        if (maxDuration > 60 * 1000) {
            maxDuration = 60 * 1000;
        } else {
            maxDuration = (int) totalLength;
        }
        currentStartTime = startTime / 1000f;
        currentEndTime = endTime / 1000f;
        // Handle span limits come from maxTimeLength and videoCropMinLength in milliseconds, so
        // the default minimum span is 3000 ms; the start and span come from the crop computed
        // above.
        builder.setMaxCurrent((int) (maxTimeLength * 1000f))
                .setMinCurrent((int) (videoCropMinLength * 1000f))
                .setStartCurrent((int) startTime)
                .setDurationCurrent((int) (endTime - startTime))
                .setTotalCurrent(maxDuration)
                .setLockLength(true);
        
        mDsCropVideo.setBuilder(builder);
        // The player is moved to the in point before the slider is shown.
        mVideoView.seekTo(startTime);
        mDsCropVideo.setVisibility(View.VISIBLE);
        mTvSelectTime.setText(String.format(getString(R.string.has_select_time), decimalFormat.format(currentEndTime - currentStartTime)));
    }
    
    private void saveElementStatus() {
        //保存入点和出点,并生成新的封面
        mVideoView.pause();
        startShowProgressLine(false);
        if (elementBean != null) {
            elementBean.setTimeLength(String.valueOf(currentEndTime - currentStartTime));
        }
        //计算宽高
        Bitmap bitmap = null;
        try {
            // This frame is fetched only for its width and height; a failure is logged and the
            // element is marked with state "-1".
            bitmap = VideoUtil.getVideoFrame(-1, fileOriginalFilePath);
            elementBean.setEwidth(String.valueOf(bitmap.getWidth()));
            elementBean.setEheight(String.valueOf(bitmap.getHeight()));
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            AppLog.e(TAG, "onBackground: 完成的时候获取视频(用于获取宽高)的帧失败");
            elementBean.setState("-1");
        }
        
        // Stored crop times are absolute in the source: slider time plus scroll offset, so in 2.0
        // with scroll 6.0 is saved as "8.0".
        elementBean.setCropStartTime(String.valueOf(currentStartTime + scrollCurrentTime));
        elementBean.setCropEndTime(String.valueOf(currentEndTime + scrollCurrentTime));
        String path = PathMangerUtils.getLocalSaveFilePathSmall(elementBean, blogId);
        
        long tempStart = (long) (currentStartTime * 1000f);
        // The cover frame is taken at the in point in milliseconds, e.g. 2.5 s becomes 2500; an in
        // point of 0 passes -1. It is written at quality 100 to the small save path.
        bitmap = VideoUtil.getVideoFrame(tempStart > 0 ? tempStart : -1, fileOriginalFilePath);
        if (bitmap == null || bitmap.getWidth() <= 0) {
            BitmapUtils.bitmapRecycle(bitmap);
            elementBean.setState("-1");
        } else {
            BitmapUtils.wrightBitmapToFile(bitmap, path, 100);
            BitmapUtils.bitmapRecycle(bitmap);
        }
        
        String fullPath = elementBean.getOriginalFilePath();
        String localPath = PathMangerUtils.getLocalSaveFilePath(elementBean, blogId);
        // The source must exist and be larger than 200 bytes. If a local copy already exists, its
        // size becomes the element's file size.
        if (FileUtils.haveFile(fullPath) && new File(fullPath).length() > 200) {
            if (FileUtils.haveFile(localPath)) {
                elementBean.setFileSize(FileUtils.getFileSizeB(localPath));
            } else {
                Float.parseFloat(elementBean.getCropStartTime());
                Float.parseFloat(elementBean.getCropEndTime());
            }
        } else {
            elementBean.setState("-1");
            AppLog.e(TAG, "视频素材处理onBackground:源文件被删除");
        }
        
    }
    
    
    /**
     * 异步生成封面,完成后把元素加入已选列表
     */
    private void generateCoverAndAddElement() {
        
        // The background step repeats the measuring, cover and source checks as a pass or fail
        // result: any failed frame or a missing or tiny source returns false, and onSuccess then
        // shows the failure toast instead of adding the element.
        ExecutorUtil.getInstance().startAsync(new ExecutorUtil.OnAsyncListener<Boolean>() {
            
            @Override
            public Boolean onBackground() {
                //计算宽高
                Bitmap bitmap = null;
                try {
                    bitmap = VideoUtil.getVideoFrame(-1, fileOriginalFilePath);
                    elementBean.setEwidth(String.valueOf(bitmap.getWidth()));
                    elementBean.setEheight(String.valueOf(bitmap.getHeight()));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, "onBackground: 完成的时候获取视频(用于获取宽高)的帧失败");
                    return false;
                }
                
                elementBean.setCropStartTime(String.valueOf(currentStartTime + scrollCurrentTime));
                elementBean.setCropEndTime(String.valueOf(currentEndTime + scrollCurrentTime));
                String path = PathMangerUtils.getLocalSaveFilePathSmall(elementBean, blogId);
                
                long tempStart = (long) (currentStartTime * 1000f);
                bitmap = VideoUtil.getVideoFrame(tempStart > 0 ? tempStart : -1, fileOriginalFilePath);
                if (bitmap == null || bitmap.getWidth() <= 0) {
                    BitmapUtils.bitmapRecycle(bitmap);
                    return false;
                } else {
                    BitmapUtils.wrightBitmapToFile(bitmap, path, 100);
                    BitmapUtils.bitmapRecycle(bitmap);
                }
                String fullPath = elementBean.getOriginalFilePath();
                String localPath = PathMangerUtils.getLocalSaveFilePath(elementBean, blogId);
                if (FileUtils.haveFile(fullPath) && new File(fullPath).length() > 200) {
                    if (FileUtils.haveFile(localPath)) {
                        elementBean.setFileSize(FileUtils.getFileSizeB(localPath));
                    } else {
                        String startTime = elementBean.getCropStartTime();
                        String.valueOf(Float.parseFloat(elementBean.getCropEndTime()) - Float.parseFloat(startTime));
                    }
                    return true;
                }
                elementBean.setState("-1");
                AppLog.e(TAG, "视频素材处理onBackground:源文件被删除");
                return false;
            }
            
            @Override
            public void onSuccess(Boolean isOK) {
                if (isOK) {
                    // The element keeps its source file and in and out points: the clip is cut
                    // from the source when the post is published (AppBlogConfig).
                    
                    List<AdjustParam> tempList = elementBean.getAdjust();
                    // The first adjust entry is replaced with a fresh AdjustParam, or a one-entry
                    // list is created when the element has none.
                    currentAdjustParam = new AdjustParam();
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                        tempList.add(currentAdjustParam);
                    } else {
                        tempList.set(0, currentAdjustParam);
                    }
                    elementBean.setAdjust(tempList);
                    elementBean.setVolume(String.valueOf(currentVolume));
                    
                    // In edit modes 1 and 2 the element is added and AddElementEvent is posted.
                    // Otherwise it is added and the publish screen opens with this blog id and
                    // takeMode 3.
                    if (isEditData == 1 || isEditData == 2) {
                        AppVariablesData.getSelectedElement().add(elementBean);
                        EventBus.getDefault().post(new AddElementEvent());
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("filmId", blogId);
                        bundle.putInt("takeMode", 3);
                        AppVariablesData.getSelectedElement().add(elementBean);
                        gotoActivity(PublishSupplyAndDemandActivity.class, bundle);
                        mContext.overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
                    }
                    // RecordSelectedTabEvent is posted in both branches once the element has been
                    // added.
                    EventBus.getDefault().post(new RecordSelectedTabEvent());
                } else {
                    ToastAlone.showToast(mContext, "裁剪失败!");
                }
            }
            
            @Override
            public void onError(String message, int code) {
                // Errors from the async runner show the same failure toast as a false result.
                ToastAlone.showToast(mContext, "裁剪失败!");
            }
            
            @Override
            public void onStart() {
            }
        });
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseBuildEvent event) {
        // Closing the build flow clears the shared selection list before this screen finishes.
        AppVariablesData.getSelectBean().clear();
        finish();
    }
}

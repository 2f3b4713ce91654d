/*
 * Shows one photo or video from its arguments as a full-screen preview and lets the user attach a
 * caption to it. onCreateView builds the view once and caches it; it then looks up the views, sets
 * up the handler and video controls, loads the media bean and then wires the listeners, in that
 * order. The host activity must implement PreviewListener, which gets numeric click codes as the
 * caption panel opens and closes and receives the bean through onAddMedia once text is confirmed.
 * Visibility hints drive playVideo and pauseVideo, and a Handler retries playVideo until the view
 * exists.
 */
package com.mimerex.jieyou.ui.main.media.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsCore;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.event.EditElementEvent;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.PhotoBean;
import com.mimerex.jieyou.ui.main.media.model.VideoBean;
import com.mimerex.jieyou.ui.main.media.utils.MediaUtils;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.SoftKeyboardUtil;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.weiget.CropPhotoView;
import com.mimerex.jieyou.weiget.listener.PreviewListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import org.greenrobot.eventbus.EventBus;

public class PreviewFragment extends BaseFragment {

    private CropPhotoView mCropPhotoView;
    private VideoView mVideoView;
    private ImageView mIvPlayPause;
    private ImageView mIvPhotoView;
    private LinearLayout mLlInvalid;
    private LinearLayout mLlInputTextRoot;
    private EditText mEtText;
    private TextView mTvComplete;
    private LinearLayout mSoftHeight;
    private NestedScrollView mNsvTextScroll;
    private TextView mTvText;
    private MediaBean mediaBean;
    private VideoControlsCore videoControlsCore;
    private boolean isCompletion;
    private Handler handler;
    private boolean isVisibleToUser;
    private int currentVolume;
    private int position;
    /**
     * -1 means no soft keyboard height is recorded yet, so the next keyboard-visible report
     * resizes the caption box.
     */
    private int softHeight = -1;
    private PreviewListener previewListener;
    private View rootView;

    /**
     * Fails fast with a RuntimeException when the host context does not implement PreviewListener,
     * so later previewListener calls can rely on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PreviewListener) {
            previewListener = (PreviewListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement CallBack");
        }
    }

    /**
     * While the caption panel is shown, back closes it, reports code 0 and consumes the press;
     * otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (mLlInputTextRoot.isShown()) {
            mLlInputTextRoot.setVisibility(View.GONE);
            mTvComplete.setVisibility(View.GONE);
            if (previewListener != null) {
                previewListener.onClick(0);
            }
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * rootView is cached, so a second onCreateView returns the same view without inflating or
     * wiring listeners again; findView must come first because initData reads mVideoView and the
     * listeners use videoControlsCore and mediaBean.
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_photo, container, false);
            findView();

            initData();

            initView();

            initListener();
        }

        return rootView;
    }

    /**
     * The hint can arrive before onCreateView, which is why playVideo can run while mVideoView is
     * still null.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            playVideo();
        } else {
            pauseVideo();
        }
    }

    /**
     * When mVideoView does not exist yet, this posts itself again after 1000 ms, creating the
     * Handler if needed, and keeps retrying until the view is built or pauseVideo drops the
     * handler.
     */
    private void playVideo() {
        if (mVideoView == null) {
            // the view is not created yet, try again later
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                    }

                }, 1000L);
            } else {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                    }
                }, 1000L);
            }
            return;
        }

        // Only acts for a visible VideoBean; mIvPlayPause is null-checked separately because it
        // comes from the same findView pass.
        if (isVisibleToUser && mediaBean != null && mediaBean instanceof VideoBean) {
            mVideoView.pause();
            if (mIvPlayPause != null) {
                mIvPlayPause.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pauses only once a video URI has been set, so photo pages are left alone, then cancels any
     * pending playVideo retry; handler becomes null, so a later playVideo creates a new one.
     */
    private void pauseVideo() {
        if (mVideoView != null && mVideoView.getVideoUri() != null) {
            mVideoView.pause();
            mIvPlayPause.setVisibility(View.VISIBLE);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    /**
     * Releases the player and clears mVideoView, so the null checks elsewhere skip the video after
     * destruction; pending handler callbacks are removed so none run on a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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
        // Tapping the photo toggles the video control bar, the same toggle the video view uses
        // when it is not playing.
        mIvPhotoView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(final View v) {
                if (videoControlsCore.isVisible()) {
                    videoControlsCore.hide(false);
                } else {
                    videoControlsCore.show();
                }
            }
        });

        // After playback has completed, the video restarts from the beginning instead of resuming,
        // and the completion flag is cleared; the overlay is hidden and the controls are shown
        // either way.
        mIvPlayPause.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(final View v) {
                if (isCompletion) {
                    isCompletion = false;
                    mVideoView.restart();
                } else if (mVideoView != null) {
                    mVideoView.start();
                }
                mIvPlayPause.setVisibility(View.GONE);

                videoControlsCore.show();
            }
        });

        // A tap while playing pauses, shows the play overlay and hides the controls; a tap while
        // stopped only toggles the controls.
        mVideoView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(final View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mIvPlayPause.setVisibility(View.VISIBLE);

                    videoControlsCore.hide(false);
                } else {
                    if (videoControlsCore.isVisible()) {
                        videoControlsCore.hide(false);
                    } else {
                        videoControlsCore.show();
                    }
                }
            }
        });

        // A currentVolume of -1 falls back to full volume 1f; any other value is divided by 200,
        // so a stored 100 gives 0.5.
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (currentVolume != -1) {
                    mVideoView.setVolume(currentVolume / 200f);
                } else {
                    mVideoView.setVolume(1f);
                }

                // After a completed run the overlay is made invisible but keeps its layout space;
                // otherwise it is shown so the user can start playback.
                if (isCompletion) {
                    mIvPlayPause.setVisibility(View.INVISIBLE);
                } else {
                    mIvPlayPause.setVisibility(View.VISIBLE);
                }
            }

        });

        mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(final Exception e) {
                AppLog.i("PreviewFragment", "VideoView OnError");
                return false;
            }
        });

        // Restarting and then pausing at once rewinds the video to its start without playing it,
        // and the flag makes the next play tap call restart.
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                isCompletion = true;
                mVideoView.restart();
                mVideoView.pause();
                mIvPlayPause.setVisibility(View.VISIBLE);

                videoControlsCore.hide(false);
            }
        });


        // Ignored while the caption panel is already open; otherwise it opens the panel, makes the
        // EditText focusable again and forces the soft keyboard, reporting code 1 before and code
        // 3 after.
        mTvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLlInputTextRoot.isShown()) {
                    return;
                }
                if (previewListener != null) {
                    previewListener.onClick(1);
                }
                mTvComplete.setVisibility(View.VISIBLE);
                mLlInputTextRoot.setVisibility(View.VISIBLE);
                mLlInputTextRoot.setBackgroundResource(R.color.black_50);
                mEtText.setFocusable(true);
                mEtText.setFocusableInTouchMode(true);
                mEtText.requestFocus();

                InputMethodManager imm = (InputMethodManager) mEtText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtText, InputMethodManager.SHOW_FORCED);
                if (previewListener != null) {
                    previewListener.onClick(3);
                }
            }
        });
        // Gaining focus opens the caption panel with a dimmed background, and losing focus closes
        // it and reports code 0, so clearing focus elsewhere also closes the panel.
        mEtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    if (previewListener != null) {
                        previewListener.onClick(1);
                    }
                    mTvComplete.setVisibility(View.VISIBLE);
                    mLlInputTextRoot.setVisibility(View.VISIBLE);
                    mLlInputTextRoot.setBackgroundResource(R.color.black_50);
                } else {
                    if (previewListener != null) {
                        previewListener.onClick(0);
                    }
                    mTvComplete.setVisibility(View.GONE);
                    mLlInputTextRoot.setVisibility(View.GONE);
                    mLlInputTextRoot.setBackgroundResource(R.color.transparent);
                }
            }
        });
        // Whether or not the text is empty, the bean gets the text (empty becomes "") and is
        // passed to onAddMedia, so clearing a caption also reaches the listener.
        mTvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEtText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    mediaBean.setText(content);
                    if (previewListener != null) {
                        previewListener.onAddMedia(mediaBean);
                    }
                } else {
                    mediaBean.setText("");
                    if (previewListener != null) {
                        previewListener.onAddMedia(mediaBean);
                    }
                }
                mTvText.setText(content);
                mTvComplete.setVisibility(View.GONE);
                mLlInputTextRoot.setBackgroundResource(R.color.transparent);
                if (previewListener != null) {
                    previewListener.onClick(0);
                }

                // Focus is requested first and cleared only in the posted runnable, after the
                // keyboard is hidden; the focus listener then closes the panel and the EditText
                // goes back to not focusable until the caption text is tapped again.
                EventBus.getDefault().post(new EditElementEvent());
                mEtText.setFocusable(true);
                mEtText.setFocusableInTouchMode(true);
                mEtText.requestFocus();
                mEtText.post(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager) getActivity()
                                .getSystemService(getActivity().INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(mEtText.getWindowToken(), 0);
                        mEtText.setFocusable(false);
                        mEtText.setFocusableInTouchMode(false);
                        mEtText.clearFocus();
                    }
                });
                if (previewListener != null) {
                    previewListener.onClick(4);
                }

            }
        });
        // On the first visible report the EditText is sized to screen height minus keyboard height
        // minus dp_50, e.g. 2000 - 800 - 150 px = 1050 px; storing softHeight stops repeated
        // reports from resizing it again, and hiding the keyboard restores dp_200 and resets
        // softHeight to -1.
        SoftKeyboardUtil.observeSoftKeyboard(getActivity(), new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(final int softKeybardHeight, final boolean visible) {
                //输入键盘改变回调
                if (visible) {
                    //软键盘显示，更新size
                    if (softHeight == -1) {
                        try {
                            ViewGroup.LayoutParams layoutParams =
                                    mEtText.getLayoutParams();
                            layoutParams.height = (int) (UIHelper.getScreenHeight() - softKeybardHeight - getResources()
                                    .getDimension(R.dimen.dp_50));
                            mEtText.setLayoutParams(layoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        softHeight = softKeybardHeight;
                    }
                } else {
                    //软键盘隐藏
                    if (softHeight != -1) {
                        try {
                            ViewGroup.LayoutParams layoutParams =
                                    mEtText.getLayoutParams();
                            layoutParams.height = (int) (getResources().getDimension(R.dimen.dp_200));
                            mEtText.setLayoutParams(layoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        softHeight = -1;
                    }
                }
            }
        });
    }

    /**
     * Reads the bean from the "data" argument and takes its volume; without a bean, no media is
     * loaded and the caption box keeps its layout defaults.
     */
    private void initView() {
        if (getArguments() != null) {
            mediaBean = (MediaBean) getArguments().getSerializable("data");
            position = getArguments().getInt("position");
            if (mediaBean != null) {
                currentVolume = mediaBean.getVolume();
            }
        }
        if (mediaBean != null) {
            if (mediaBean instanceof PhotoBean) {
                mIvPhotoView.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.INVISIBLE);
                // The photo's width is cast to float before dividing so the ratio is not cut off
                // by integer division, e.g. 800x600 gives 1.33 rather than 1.
                if (((float) (((PhotoBean) (mediaBean)).getWidth()) / ((PhotoBean) (mediaBean)).getHeight()) > 0.75) {
                    Glide.with(mContext)
                            .load(mediaBean.getOriginalFilePath())
                            .into(mIvPhotoView);
                } else {
                    Glide.with(mContext)
                            .load(mediaBean.getOriginalFilePath())
                            .into(mIvPhotoView);
                }
            } else {
                mIvPhotoView.setVisibility(View.INVISIBLE);
                mVideoView.setVisibility(View.VISIBLE);
                // For a video, the URI is set and Glide loads the same file path into the player's
                // preview image, which getPhotoView returns for video beans.
                mVideoView.setVideoURI(Uri.parse(mediaBean.getOriginalFilePath()));
                if (((float) MediaUtils.getMediaWidth(mContext, mediaBean.getOriginalFilePath()))
                        / MediaUtils.getMediaHeight(mContext, mediaBean.getOriginalFilePath()) > 0.75) {
                    RequestOptions options = new RequestOptions().fitCenter();
                    Glide.with(mContext)
                            .load(mediaBean.getOriginalFilePath())
                            .apply(options)
                            .into(mVideoView.getPreviewImageView());
                } else {
                    RequestOptions options = new RequestOptions().fitCenter();
                    Glide.with(mContext)
                            .load(mediaBean.getOriginalFilePath())
                            .apply(options)
                            .into(mVideoView.getPreviewImageView());
                }
            }

            // A state of "-1" shows the invalid-media notice; any other or empty state hides it.
            if (!TextUtils.isEmpty(mediaBean.getState()) && "-1".equals(mediaBean.getState())) {
                mLlInvalid.setVisibility(View.VISIBLE);
            } else {
                mLlInvalid.setVisibility(View.GONE);
            }
            // Starts with the keyboard-hidden height of dp_200 and softHeight -1, matching the
            // state the keyboard listener restores when the keyboard hides.
            ViewGroup.LayoutParams layoutParams =
                    mEtText.getLayoutParams();
            layoutParams.height = (int) (getResources().getDimension(R.dimen.dp_200));
            mEtText.setLayoutParams(layoutParams);
            softHeight = -1;
            String text = mediaBean.getText();
            if (!TextUtils.isEmpty(text)) {
                mEtText.setText(text);
                // move the cursor to the end of the text
                mEtText.setSelection(text.length());
            } else {
                mEtText.setHint(getString(R.string.say_something));
            }
            // The EditText starts not focusable, so it gets no focus or keyboard until the caption
            // text is tapped.
            mEtText.setFocusable(false);
            mEtText.setFocusableInTouchMode(false);
            mEtText.clearFocus();
        }
    }

    /**
     * Runs after findView because videoControlsCore comes from mVideoView.
     */
    private void initData() {
        if (handler == null) {
            handler = new Handler();
        }
        videoControlsCore = mVideoView.getVideoControlsCore();
    }

    private void findView() {
        mCropPhotoView = rootView.findViewById(R.id.cpv_crop_photo_view);
        mVideoView = rootView.findViewById(R.id.video_view);
        mIvPlayPause = rootView.findViewById(R.id.iv_play_pause);
        mIvPhotoView = rootView.findViewById(R.id.iv_photo_view);
        mLlInvalid = rootView.findViewById(R.id.ll_invalid);
        mLlInputTextRoot = rootView.findViewById(R.id.ll_input_text_root);
        mEtText = rootView.findViewById(R.id.et_text);
        mTvComplete = rootView.findViewById(R.id.tv_complete);
        mSoftHeight = rootView.findViewById(R.id.soft_height);
        mNsvTextScroll = rootView.findViewById(R.id.nsv_text_scroll);
        mTvText = rootView.findViewById(R.id.tv_text);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the image view for the current media: the player's preview image for a video, the
     * photo view for a photo, and null when there is no bean, the bean is neither type, or the
     * video view was released in onDestroy.
     */
    public ImageView getPhotoView() {
        if (mediaBean != null) {
            if (mediaBean instanceof VideoBean) {
                if (mVideoView != null) {
                    return mVideoView.getPreviewImageView();
                }
            } else if (mediaBean instanceof PhotoBean) {
                return mIvPhotoView;
            }
        }
        return null;
    }
}

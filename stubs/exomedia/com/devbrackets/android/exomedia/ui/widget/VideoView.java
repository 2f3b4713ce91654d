/*
 * Puts the ExoMedia VideoView API over the platform VideoView. Calls are forwarded to the inner
 * view, and platform MediaPlayer callbacks are turned into the ExoMedia listeners. The prepared
 * MediaPlayer is kept so a volume set earlier can be applied once the media is ready. Two
 * Repeaters drive periodic work: one polls the buffer level while playing, and one refreshes the
 * bottom bar while it is shown.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.util.Repeater;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;

/**
 * Stand-in for ExoMedia 4's VideoView: a FrameLayout holding an android.widget.VideoView (child 0,
 * does the real playback), a preview ImageView over it (shown until start()) and simple default
 * controls (a bottom bar with position, seek bar and duration). Reads no XML attributes.
 * While playing, the buffer listener is called once a second with the buffer percentage.
 */
public class VideoView extends FrameLayout {

    private static final int BUFFER_REPEAT_DELAY = 1000;

    private android.widget.VideoView videoView;
    private ImageView previewImageView;
    private DefaultControls controls;
    private final Repeater bufferRepeater = new Repeater();

    private Uri videoUri;
    private MediaPlayer mediaPlayer;
    private float volume = 1f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompletionListener onSeekCompletionListener;
    private OnBufferUpdateListener onBufferUpdateListener;

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controls = new DefaultControls(context, this);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (mp != null) {
                    mp.setVolume(volume, volume);
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (onSeekCompletionListener != null) onSeekCompletionListener.onSeekComplete();
                        }
                    });
                }
                controls.update();
                if (onPreparedListener != null) onPreparedListener.onPrepared();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                bufferRepeater.stop();
                controls.update();
                if (onCompletionListener != null) onCompletionListener.onCompletion();
            }
        });
        // Always reports the error as handled so the framework shows no dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                bufferRepeater.stop();
                if (onErrorListener != null) {
                    onErrorListener.onError(new Exception("MediaPlayer error what=" + what + " extra=" + extra));
                }
                return true;
            }
        });
        bufferRepeater.setRepeaterDelay(BUFFER_REPEAT_DELAY);
        bufferRepeater.setRepeatListener(new Repeater.RepeatListener() {
            @Override
            public void onRepeat() {
                if (onBufferUpdateListener != null) onBufferUpdateListener.onBufferingUpdate(getBufferPercentage());
            }
        });
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        mediaPlayer = null;
        bufferRepeater.stop();
        previewImageView.setVisibility(VISIBLE);
        videoView.setVideoURI(uri);
    }

    /** The URI last set, or null if none (or after release()). */
    public Uri getVideoUri() {
        return videoUri;
    }

    public ImageView getPreviewImageView() {
        return previewImageView;
    }

    public VideoControlsCore getVideoControlsCore() {
        return controls;
    }

    public void start() {
        previewImageView.setVisibility(GONE);
        videoView.start();
        bufferRepeater.start();
        controls.update();
    }

    public void pause() {
        videoView.pause();
        bufferRepeater.stop();
        controls.update();
    }

    /** Plays again from the beginning; false when no video is set. */
    public boolean restart() {
        if (videoUri == null) return false;
        videoView.seekTo(0);
        start();
        return true;
    }

    public void release() {
        bufferRepeater.stop();
        controls.hide(false);
        videoView.stopPlayback();
        mediaPlayer = null;
        videoUri = null;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void seekTo(long milliseconds) {
        videoView.seekTo((int) milliseconds);
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /** Duration in milliseconds, -1 before the video is prepared. */
    public long getDuration() {
        return videoView.getDuration();
    }

    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    /** Volume 0..1; applied now if prepared, else when prepared. */
    public boolean setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer == null) return false;
        mediaPlayer.setVolume(volume, volume);
        return true;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        onSeekCompletionListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bufferRepeater.stop();
        controls.hide(false);
    }

    /** Bottom bar: position, seek bar (drag to seek) and duration; refreshed while visible. */
    private static final class DefaultControls extends LinearLayout implements VideoControlsCore {
        private static final int HIDE_DELAY = 2000;

        private final VideoView owner;
        private final TextView positionText;
        private final TextView durationText;
        private final SeekBar seekBar;
        private final Repeater progressRepeater = new Repeater();
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide(false);
            }
        };

        DefaultControls(Context context, VideoView owner) {
            super(context);
            this.owner = owner;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(0x80000000);
            positionText = new TextView(context);
            positionText.setTextColor(Color.WHITE);
            durationText = new TextView(context);
            durationText.setTextColor(Color.WHITE);
            seekBar = new SeekBar(context);
            addView(positionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            addView(durationText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        DefaultControls.this.owner.seekTo(progress);
                        positionText.setText(TimeFormatUtil.formatMs(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            progressRepeater.setRepeaterDelay(250);
            progressRepeater.setRepeatListener(new Repeater.RepeatListener() {
                @Override
                public void onRepeat() {
                    update();
                }
            });
            setVisibility(GONE);
        }

        void update() {
            long duration = owner.getDuration();
            long position = owner.getCurrentPosition();
            seekBar.setMax((int) Math.max(duration, 0));
            seekBar.setProgress((int) position);
            positionText.setText(TimeFormatUtil.formatMs(position));
            durationText.setText(TimeFormatUtil.formatMs(duration));
        }

        /** Shows the bar; while the video plays it hides itself again after a short delay. */
        @Override
        public void show() {
            removeCallbacks(hideRunnable);
            setVisibility(VISIBLE);
            update();
            progressRepeater.start();
            if (owner.isPlaying()) postDelayed(hideRunnable, HIDE_DELAY);
        }

        @Override
        public void hide(boolean delayed) {
            removeCallbacks(hideRunnable);
            if (delayed) {
                postDelayed(hideRunnable, HIDE_DELAY);
                return;
            }
            progressRepeater.stop();
            setVisibility(GONE);
        }

        @Override
        public boolean isVisible() {
            return getVisibility() == VISIBLE;
        }
    }
}

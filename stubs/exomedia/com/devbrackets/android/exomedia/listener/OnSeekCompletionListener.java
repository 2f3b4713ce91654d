package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia's OnSeekCompletionListener: a seekTo finished (main thread).
 */
public interface OnSeekCompletionListener {

    void onSeekComplete();
}

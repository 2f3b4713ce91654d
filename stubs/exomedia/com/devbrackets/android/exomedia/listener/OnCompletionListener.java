package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia's OnCompletionListener: playback reached the end (main thread).
 */
public interface OnCompletionListener {

    void onCompletion();
}

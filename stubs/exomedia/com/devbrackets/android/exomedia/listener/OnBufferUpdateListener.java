package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia's OnBufferUpdateListener: periodic buffer level (0-100) while playing (main thread).
 */
public interface OnBufferUpdateListener {

    void onBufferingUpdate(int percent);
}

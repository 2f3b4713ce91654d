package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia's OnErrorListener: playback failed; return true if handled (main thread).
 */
public interface OnErrorListener {

    boolean onError(Exception e);
}

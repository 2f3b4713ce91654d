package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia's OnPreparedListener: the media is prepared and can play (main thread).
 */
public interface OnPreparedListener {

    void onPrepared();
}

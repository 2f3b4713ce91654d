package com.devbrackets.android.exomedia.ui.widget;

/**
 * Stand-in for ExoMedia's VideoControlsCore: the playback controls shown over a VideoView.
 */
public interface VideoControlsCore {

    void show();

    /** Hides the controls now, or after a short delay when delayed is true. */
    void hide(boolean delayed);

    boolean isVisible();
}

/*
 * Reposts one Runnable on the main looper while the running flag is set; stop() clears the flag
 * and removes pending posts.
 */
package com.devbrackets.android.exomedia.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for ExoMedia's Repeater: while running, calls the listener on the main thread every
 * repeaterDelay milliseconds (33 by default), the first time one delay after start().
 */
public class Repeater {

    public interface RepeatListener {
        void onRepeat();
    }

    private static final int DEFAULT_REPEAT_DELAY = 33;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private int repeatDelay = DEFAULT_REPEAT_DELAY;
    private RepeatListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (listener != null) listener.onRepeat();
            if (running) handler.postDelayed(this, repeatDelay);
        }
    };

    public void setRepeaterDelay(int milliseconds) {
        repeatDelay = milliseconds;
    }

    public int getRepeaterDelay() {
        return repeatDelay;
    }

    public void setRepeatListener(RepeatListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (running) return;
        running = true;
        handler.postDelayed(tick, repeatDelay);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}

package com.ixlerel.dev17601.app165658;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every 500 ms from start() until stop().
 */
public class Blinker {
    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public Blinker(Runnable task) {
        this.task = task;
    }

    /**
     * Starts blinking; a second start restarts the cycle instead of running two of them.
     */
    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}

/*
 * Repeats a caller's Runnable every 500 ms on the main looper. The wrapping Runnable re-posts
 * itself after each run, and this continues until stop() removes the pending post.
 */
package com.ixlerel.dev14664.app669053;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread twice a second between start() and stop().
 */
public class TitleBlinker {

    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loop;

    public TitleBlinker(final Runnable tick) {
        loop = new Runnable() {
            @Override
            public void run() {
                tick.run();
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        };
    }

    public void start() {
        // Clearing first keeps repeated start() calls from running two loops at once; the first
        // tick comes one interval later, not at once.
        stop();
        handler.postDelayed(loop, INTERVAL_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(loop);
    }
}

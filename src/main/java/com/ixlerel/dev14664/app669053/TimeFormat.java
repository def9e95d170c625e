/*
 * Turns a millisecond count into the clock text of the playback controls, truncating to whole
 * seconds.
 */
package com.ixlerel.dev14664.app669053;

/**
 * Playback times as the controls show them.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from an hour on; 61000 gives "1:01".
     */
    public static String format(int millis) {
        // Negative input shows as 0:00 and 999 also gives "0:00"; 3661000 gives 3661 s, which is
        // "1:01:01".
        int seconds = Math.max(millis, 0) / 1000;
        if (seconds >= 3600)
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}

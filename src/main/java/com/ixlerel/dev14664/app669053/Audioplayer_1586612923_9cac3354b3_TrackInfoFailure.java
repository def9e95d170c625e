package com.ixlerel.dev14664.app669053;

import android.widget.Toast;

final class Audioplayer_1586612923_9cac3354b3_TrackInfoFailure implements Runnable {
    final Audioplayer_1586612923_9cac3354b3 outer;

    Audioplayer_1586612923_9cac3354b3_TrackInfoFailure(Audioplayer_1586612923_9cac3354b3 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Dismisses dialog 3 without showing dialog 2. Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}

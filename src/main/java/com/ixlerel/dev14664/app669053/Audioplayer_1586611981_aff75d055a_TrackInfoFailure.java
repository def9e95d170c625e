package com.ixlerel.dev14664.app669053;

import android.widget.Toast;

final class Audioplayer_1586611981_aff75d055a_TrackInfoFailure implements Runnable {
    final Audioplayer_1586611981_aff75d055a outer;

    Audioplayer_1586611981_aff75d055a_TrackInfoFailure(Audioplayer_1586611981_aff75d055a outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}

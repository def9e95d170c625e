/*
 * Ends a failed track-info lookup on the genre screen: the progress dialog goes and a long toast
 * reports the failure. The track fields, the genre and showingTrackInfo keep their earlier values.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;

import android.widget.Toast;

final class Audioplayer_1586611981_aff75d055a_TrackInfoFailure implements Runnable {
    final Audioplayer_1586611981_aff75d055a outer;

    Audioplayer_1586611981_aff75d055a_TrackInfoFailure(Audioplayer_1586611981_aff75d055a outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Ends a failed track-info lookup for this screen with a long toast of unable_to_get_track_info,
 * using the screen as its context. No track field or showingTrackInfo is changed.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;

import android.widget.Toast;

final class Audioplayer_1586612923_9cac3354b3_TrackInfoFailure implements Runnable {
    final Audioplayer_1586612923_9cac3354b3 outer;

    Audioplayer_1586612923_9cac3354b3_TrackInfoFailure(Audioplayer_1586612923_9cac3354b3 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
        // Dismisses the progress dialog without showing the track-info dialog.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

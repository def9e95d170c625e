/*
 * Failure step for the base screen's track-info lookup. It ends the wait and shows a long toast
 * with the screen as its context, leaving every track field, showingTrackInfo and lastBadHtml as
 * they were.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;

import android.widget.Toast;

final class Audioplayer_1586613152_a535c9d3db_TrackInfoFailure implements Runnable {

    final Audioplayer_1586613152_a535c9d3db outer;

    Audioplayer_1586613152_a535c9d3db_TrackInfoFailure(final Audioplayer_1586613152_a535c9d3db activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        // The progress dialog is removed before the toast, so a failed lookup does not leave it
        // showing.
        outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * The toast uses the screen as its context and the long duration. No track field, showingTrackInfo
 * or lastBadHtml is changed, so values from an earlier lookup remain.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;

import android.widget.Toast;

/**
 * Runnable for the failure path. It removes the progress dialog and shows a toast instead of the
 * track-info dialog.
 */
final class Audioplayer_1586613368_efa7557a18_TrackInfoFailure implements Runnable {
	final Audioplayer_1586613368_efa7557a18 outer;

	Audioplayer_1586613368_efa7557a18_TrackInfoFailure(Audioplayer_1586613368_efa7557a18 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

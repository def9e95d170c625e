package com.ixlerel.dev14664.app669053;

import android.widget.Toast;

/**
 * Runnable for the failure path. It removes dialog 3 and shows a toast instead of dialog 2.
 */
final class Audioplayer_1586613368_efa7557a18_TrackInfoFailure implements Runnable {
	final Audioplayer_1586613368_efa7557a18 outer;

	Audioplayer_1586613368_efa7557a18_TrackInfoFailure(Audioplayer_1586613368_efa7557a18 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

/*
 * Runs in a fixed order on the screen's shared track fields. State is cleared and updated first,
 * then the fields are filled and the views refreshed to read them, and only then is
 * showingTrackInfo set and the dialog opened.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;
import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_TRACK_INFO;

/**
 * Runnable that shows the track-info dialog using only the item's title and description.
 */
final class Audioplayer_1586613368_efa7557a18_TrackInfoFallback implements Runnable {
	final Audioplayer_1586613368_efa7557a18 outer;
	final AudioItem item;

	Audioplayer_1586613368_efa7557a18_TrackInfoFallback(Audioplayer_1586613368_efa7557a18 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(DIALOG_GETTING_TRACK_INFO);

		outer.clearTrackInfoState();

		// Unlike the metadata callback, updateTrackInfoState runs here before the fields are
		// filled and before showingTrackInfo is set.
		outer.updateTrackInfoState();
		outer.trackTitle = item.title;
		// The other fields are cleared so that values from a previous track do not appear.
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		outer.refreshTrackInfoViews();

		outer.showingTrackInfo = true;
		outer.showDialog(DIALOG_TRACK_INFO);
	}
}

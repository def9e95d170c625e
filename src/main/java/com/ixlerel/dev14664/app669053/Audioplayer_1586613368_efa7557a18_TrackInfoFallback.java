package com.ixlerel.dev14664.app669053;

/**
 * Runnable that shows dialog 2 using only the item's title and description.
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
		outer.removeDialog(3);

		outer.clearTrackInfoState();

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
		outer.showDialog(2);
	}
}

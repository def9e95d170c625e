/*
 * Handles a finished metadata lookup for this screen. The progress dialog goes first and the
 * shared state is cleared; title and description always come from the captured item, never from
 * the metadata, and the shoutcast field is emptied on every call.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;
import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_TRACK_INFO;

/**
 * Callback that fills the outer track fields from the item and its metadata, then shows the
 * track-info dialog.
 */
final class Audioplayer_1586613368_efa7557a18_TrackMetadataCallback implements TrackInfoCallback {
	final Audioplayer_1586613368_efa7557a18 outer;
	final AudioItem item;

	Audioplayer_1586613368_efa7557a18_TrackMetadataCallback(Audioplayer_1586613368_efa7557a18 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackMetadata(TrackMetadata trackMetadata) {
		outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
		outer.clearTrackInfoState();
		
		outer.trackTitle = item.title;
		// Null metadata clears artist, album and year, so values from a previous track are not
		// shown.
		if (trackMetadata != null) {
			// Non-null metadata is copied as it is, so a null artist, album or year inside it
			// stays null; only a missing object yields empty strings.
			outer.trackArtist = trackMetadata.artist;
			outer.trackAlbum = trackMetadata.album;
			outer.trackYear = trackMetadata.year;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		outer.refreshTrackInfoViews();
		
		// The flag and all track fields are set before showDialog, so the dialog is built from
		// current values.
		outer.showingTrackInfo = true;
		
		// updateTrackInfoState runs after the flag is true, whereas the fallback calls it before
		// any field is set.
		outer.updateTrackInfoState();
		outer.showDialog(DIALOG_TRACK_INFO);
	}
}

/*
 * Applies a finished metadata lookup to this screen's track-info dialog in this order: progress
 * dialog off, shared state cleared, fields filled from the item and the metadata, views refreshed,
 * flag set, state updated, then the dialog opened.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;
import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_TRACK_INFO;

final class Audioplayer_1586612923_9cac3354b3_TrackMetadataCallback implements TrackInfoCallback {
    final Audioplayer_1586612923_9cac3354b3 outer;
    final AudioItem item;

    Audioplayer_1586612923_9cac3354b3_TrackMetadataCallback(Audioplayer_1586612923_9cac3354b3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackMetadata) {
        // The progress dialog is removed before the track-info dialog is shown.
        this.outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
        this.outer.clearTrackInfoState();
        // Title and description always come from the item, not from the metadata.
        this.outer.trackTitle = this.item.title;
        // Null metadata blanks artist, album and year so values from a previous track do not show.
        if (trackMetadata != null) {
            // Non-null metadata is copied as it is, so a null artist or year inside it stays null;
            // only a missing metadata object produces empty strings.
            this.outer.trackArtist = trackMetadata.artist;
            this.outer.trackAlbum = trackMetadata.album;
            this.outer.trackYear = trackMetadata.year;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackYear = "";
        }
        this.outer.trackDescription = this.item.description;
        this.outer.refreshTrackInfoViews();
        // The flag is set before showDialog is called.
        this.outer.showingTrackInfo = true;
        // updateTrackInfoState runs once showingTrackInfo is already true. The fallback calls it
        // before any field is set.
        this.outer.updateTrackInfoState();
        this.outer.showDialog(DIALOG_TRACK_INFO);
    }
}

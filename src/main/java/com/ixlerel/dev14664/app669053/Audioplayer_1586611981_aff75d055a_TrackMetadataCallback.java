/*
 * Turns a finished metadata lookup into the genre screen's track-info dialog. It closes the
 * progress dialog, resets the shared track state, fills title, artist, album and genre, refreshes
 * the views and then opens the dialog. The title always comes from the captured item, never from
 * the metadata.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;
import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_TRACK_INFO;

final class Audioplayer_1586611981_aff75d055a_TrackMetadataCallback implements TrackInfoCallback {
    final Audioplayer_1586611981_aff75d055a outer;
    final AudioItem item;

    Audioplayer_1586611981_aff75d055a_TrackMetadataCallback(Audioplayer_1586611981_aff75d055a outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata data) {
        this.outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
        this.outer.clearTrackInfoState();
        this.outer.trackTitle = this.item.title;
        // Without metadata, artist, album and genre become empty strings instead of null.
        if (data != null) {
            // Non-null metadata is copied field by field as it is, so a null genre in it stays
            // null and, like "", leaves the description alone. A genre of "Rock" would set the
            // description from metadata_genre.
            this.outer.trackArtist = data.artist;
            this.outer.trackAlbum = data.album;
            this.outer.trackInfoGenre = data.genre;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackInfoGenre = "";
        }
        this.outer.refreshTrackInfoViews();
        // All track fields are filled before the flag is set and showDialog runs, so the dialog
        // reads the new values.
        this.outer.showingTrackInfo = true;
        this.outer.updateTrackInfoState();
        this.outer.showDialog(DIALOG_TRACK_INFO);
    }
}

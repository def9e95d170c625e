/*
 * Shows the genre screen's track-info dialog from the item alone. Only the title comes from the
 * item, and every other field, the genre included, is left empty.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;
import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_TRACK_INFO;

final class Audioplayer_1586611981_aff75d055a_TrackInfoFallback implements Runnable {
    final Audioplayer_1586611981_aff75d055a outer;
    final AudioItem item;

    Audioplayer_1586611981_aff75d055a_TrackInfoFallback(Audioplayer_1586611981_aff75d055a outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
        this.outer.clearTrackInfoState();
        // updateTrackInfoState runs straight after the clear, before any field is set. The
        // metadata callback calls it only after showingTrackInfo is true.
        this.outer.updateTrackInfoState();
        // The title comes from the item. Every metadata field is blanked so no values from a
        // previously shown track remain in the dialog.
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackInfoGenre = "";
        // With the genre empty, the override does not replace trackDescription before the
        // inherited refresh runs.
        this.outer.refreshTrackInfoViews();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(DIALOG_TRACK_INFO);
    }
}

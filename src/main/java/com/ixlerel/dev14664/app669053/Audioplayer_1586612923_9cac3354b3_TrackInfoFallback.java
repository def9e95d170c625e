/*
 * Shows the track-info dialog for one item without any metadata. Title and description come from
 * the item, and the metadata fields start empty.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;
import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_TRACK_INFO;

final class Audioplayer_1586612923_9cac3354b3_TrackInfoFallback implements Runnable {
    final Audioplayer_1586612923_9cac3354b3 outer;
    final AudioItem item;

    Audioplayer_1586612923_9cac3354b3_TrackInfoFallback(Audioplayer_1586612923_9cac3354b3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fallback used without metadata. It fills the info fields from the item only.
        this.outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
        this.outer.clearTrackInfoState();
        // updateTrackInfoState runs before the fields are filled and before showingTrackInfo is
        // set, which is the reverse of the metadata callback's order.
        this.outer.updateTrackInfoState();
        this.outer.trackTitle = this.item.title;
        // Cleared so values from a previous track do not appear in the track-info dialog.
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackYear = "";
        this.outer.trackDescription = this.item.description;
        // The refresh runs after every field is written, so the views show this item's values when
        // the dialog opens.
        this.outer.refreshTrackInfoViews();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(DIALOG_TRACK_INFO);
    }
}

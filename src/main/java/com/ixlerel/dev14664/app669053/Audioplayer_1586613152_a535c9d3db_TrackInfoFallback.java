/*
 * Shows the base screen's track-info dialog from the item alone. Title and description come from
 * the item, while artist, album, year and the shoutcast field are emptied so nothing from an
 * earlier track shows.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;
import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_TRACK_INFO;

final class Audioplayer_1586613152_a535c9d3db_TrackInfoFallback implements Runnable {

    final Audioplayer_1586613152_a535c9d3db outer;
    final AudioItem item;

    Audioplayer_1586613152_a535c9d3db_TrackInfoFallback(final Audioplayer_1586613152_a535c9d3db activity,
            final AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
        outer.clearTrackInfoState();
        // Same steps as the metadata path without metadata, except that updateTrackInfoState runs
        // before showingTrackInfo becomes true.
        outer.updateTrackInfoState();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        // The refresh runs only after every field is set, so the views read this item's values.
        // showingTrackInfo is then set just before the dialog opens.
        outer.refreshTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.showDialog(DIALOG_TRACK_INFO);
    }
}

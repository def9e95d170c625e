/*
 * Builds the base screen's track-info dialog from a finished metadata lookup. Title and
 * description always come from the captured item, and artist, album and year come from the
 * metadata when it is present. The shoutcast field is emptied on every call, and the views are
 * refreshed before showingTrackInfo is set and the dialog opened.
 */
package com.ixlerel.dev14664.app669053;

import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_GETTING_TRACK_INFO;
import static com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.DIALOG_TRACK_INFO;

final class Audioplayer_1586613152_a535c9d3db_TrackMetadataCallback implements TrackInfoCallback {

    final Audioplayer_1586613152_a535c9d3db outer;
    final AudioItem item;

    Audioplayer_1586613152_a535c9d3db_TrackMetadataCallback(final Audioplayer_1586613152_a535c9d3db activity,
            final AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackMetadata(final TrackMetadata metadata) {
        // The progress dialog is removed and old state cleared before the track-info dialog opens,
        // so no fields from an earlier track remain.
        outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
        outer.clearTrackInfoState();
        outer.trackTitle = item.title;
        // With null metadata the dialog still opens with title and description, and artist, album
        // and year become empty strings.
        if (metadata != null) {
            // Non-null metadata is copied field by field as it is, so a null year inside it stays
            // null; only a missing object yields empty strings.
            outer.trackArtist = metadata.artist;
            outer.trackAlbum = metadata.album;
            outer.trackYear = metadata.year;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }

        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.refreshTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.updateTrackInfoState();
        outer.showDialog(DIALOG_TRACK_INFO);
    }
}

package com.ixlerel.dev14664.app669053;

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
        // Dialog 3 is removed and old state cleared before dialog 2 opens, so no fields from an
        // earlier track remain.
        outer.removeDialog(3);
        outer.clearTrackInfoState();
        outer.trackTitle = item.title;
        // With null metadata the dialog still opens with title and description, and artist, album
        // and year become empty strings.
        if (metadata != null) {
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
        outer.showDialog(2);
    }
}

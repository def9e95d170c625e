package com.ixlerel.dev14664.app669053;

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
        outer.removeDialog(3);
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
        outer.refreshTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}

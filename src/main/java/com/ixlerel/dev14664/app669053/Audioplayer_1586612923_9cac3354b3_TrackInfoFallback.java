package com.ixlerel.dev14664.app669053;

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
        this.outer.removeDialog(3);
        this.outer.clearTrackInfoState();
        this.outer.updateTrackInfoState();
        this.outer.trackTitle = this.item.title;
        // Cleared so values from a previous track do not appear in dialog 2.
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackYear = "";
        this.outer.trackDescription = this.item.description;
        this.outer.refreshTrackInfoViews();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}

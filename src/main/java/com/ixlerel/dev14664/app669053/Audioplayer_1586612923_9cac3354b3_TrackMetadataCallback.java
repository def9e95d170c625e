package com.ixlerel.dev14664.app669053;

final class Audioplayer_1586612923_9cac3354b3_TrackMetadataCallback implements TrackInfoCallback {
    final Audioplayer_1586612923_9cac3354b3 outer;
    final AudioItem item;

    Audioplayer_1586612923_9cac3354b3_TrackMetadataCallback(Audioplayer_1586612923_9cac3354b3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackMetadata) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.outer.removeDialog(3);
        this.outer.clearTrackInfoState();
        // Title and description always come from the item, not from the metadata.
        this.outer.trackTitle = this.item.title;
        // Null metadata blanks artist, album and year so values from a previous track do not show.
        if (trackMetadata != null) {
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
        // The flag is set before showDialog(2) is called.
        this.outer.showingTrackInfo = true;
        this.outer.updateTrackInfoState();
        this.outer.showDialog(2);
    }
}

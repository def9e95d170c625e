package com.ixlerel.dev14664.app669053;

final class Audioplayer_1586612923_9cac3354b3$17 implements TrackInfoCallback {
    final Audioplayer_1586612923_9cac3354b3 this$0;
    final AudioItem val$item;

    Audioplayer_1586612923_9cac3354b3$17(Audioplayer_1586612923_9cac3354b3 audioplayer_1586612923_9cac3354b3, AudioItem audioItem) {
        this.this$0 = audioplayer_1586612923_9cac3354b3;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackMetadata) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfoState();
        // Title and description always come from the item, not from the metadata.
        this.this$0.trackTitle = this.val$item.title;
        // Null metadata blanks artist, album and year so values from a previous track do not show.
        if (trackMetadata != null) {
            this.this$0.trackArtist = trackMetadata.artist;
            this.this$0.trackAlbum = trackMetadata.album;
            this.this$0.trackYear = trackMetadata.year;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }
        this.this$0.trackDescription = this.val$item.description;
        this.this$0.refreshTrackInfoViews();
        // The flag is set before showDialog(2) is called.
        this.this$0.showingTrackInfo = true;
        this.this$0.updateTrackInfoState();
        this.this$0.showDialog(2);
    }
}

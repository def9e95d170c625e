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
        Audioplayer_1586612923_9cac3354b3.access$4500(this.this$0);
        // Title and description always come from the item, not from the metadata.
        this.this$0.infoTitle = this.val$item.title;
        // Null metadata blanks artist, album and year so values from a previous track do not show.
        // Comment is always cleared.
        if (trackMetadata != null) {
            this.this$0.infoArtist = trackMetadata.artist;
            this.this$0.infoAlbum = trackMetadata.album;
            this.this$0.infoYear = trackMetadata.year;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1586612923_9cac3354b3.access$4300(this.this$0);
        // The flag is set before showDialog(2) is called.
        this.this$0.showingInfoDialog = true;
        Audioplayer_1586612923_9cac3354b3.access$4700(this.this$0);
        this.this$0.showDialog(2);
    }
}

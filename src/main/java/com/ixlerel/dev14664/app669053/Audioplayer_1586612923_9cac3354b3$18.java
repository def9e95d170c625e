package com.ixlerel.dev14664.app669053;

final class Audioplayer_1586612923_9cac3354b3$18 implements Runnable {
    final Audioplayer_1586612923_9cac3354b3 this$0;
    final AudioItem val$item;

    Audioplayer_1586612923_9cac3354b3$18(Audioplayer_1586612923_9cac3354b3 audioplayer_1586612923_9cac3354b3, AudioItem audioItem) {
        this.this$0 = audioplayer_1586612923_9cac3354b3;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback used without metadata. It fills the info fields from the item only.
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfoState();
        this.this$0.updateTrackInfoState();
        this.this$0.trackTitle = this.val$item.title;
        // Cleared so values from a previous track do not appear in dialog 2.
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackDescription = this.val$item.description;
        this.this$0.refreshTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}

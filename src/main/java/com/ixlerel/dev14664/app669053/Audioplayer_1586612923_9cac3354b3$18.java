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
        Audioplayer_1586612923_9cac3354b3.access$4500(this.this$0);
        Audioplayer_1586612923_9cac3354b3.access$4700(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // Cleared so values from a previous track do not appear in dialog 2.
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1586612923_9cac3354b3.access$4300(this.this$0);
        this.this$0.showingInfoDialog = true;
        this.this$0.showDialog(2);
    }
}

package com.ixlerel.dev14664.app669053;

final class Audioplayer_1586611981_aff75d055a$18 implements Runnable {
    final Audioplayer_1586611981_aff75d055a outer;
    final AudioItem item;

    Audioplayer_1586611981_aff75d055a$18(Audioplayer_1586611981_aff75d055a this$0, AudioItem audioItem) {
        this.outer = this$0;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1586611981_aff75d055a.access$4500(this.outer);
        Audioplayer_1586611981_aff75d055a.access$4700(this.outer);
        // Title and path come from the item. Every metadata field is blanked so no values from a
        // previously shown track remain in the dialog.
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoGenre = "";
        this.outer.trackInfoComment = "";
        this.outer.trackInfoPath = this.item.path;
        Audioplayer_1586611981_aff75d055a.access$4300(this.outer);
        this.outer.trackInfoDialogShown = true;
        this.outer.showDialog(2);
    }
}

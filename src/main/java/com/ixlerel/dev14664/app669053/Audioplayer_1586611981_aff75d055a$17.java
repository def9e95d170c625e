package com.ixlerel.dev14664.app669053;

final class Audioplayer_1586611981_aff75d055a$17 implements TrackInfoCallback {
    final Audioplayer_1586611981_aff75d055a outer;
    final AudioItem item;

    Audioplayer_1586611981_aff75d055a$17(Audioplayer_1586611981_aff75d055a this$0, AudioItem audioItem) {
        this.outer = this$0;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackMetadata data) {
        this.outer.removeDialog(3);
        Audioplayer_1586611981_aff75d055a.access$4500(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        // Without metadata, artist, album and genre become empty strings instead of null, and the
        // comment is always blank.
        if (data != null) {
            this.outer.trackInfoArtist = data.artist;
            this.outer.trackInfoAlbum = data.album;
            this.outer.trackInfoGenre = data.genre;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoGenre = "";
        }
        this.outer.trackInfoComment = "";
        this.outer.trackInfoPath = this.item.path;
        Audioplayer_1586611981_aff75d055a.access$4300(this.outer);
        // All trackInfo fields are filled before the flag is set and showDialog(2) runs, so the
        // dialog reads the new values.
        this.outer.trackInfoDialogShown = true;
        Audioplayer_1586611981_aff75d055a.access$4700(this.outer);
        this.outer.showDialog(2);
    }
}

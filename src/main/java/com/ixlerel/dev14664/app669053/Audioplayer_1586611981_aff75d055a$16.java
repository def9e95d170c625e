package com.ixlerel.dev14664.app669053;

final class Audioplayer_1586611981_aff75d055a$16 implements Dialogs.Callback {
    final Audioplayer_1586611981_aff75d055a outer;
    final AudioItem item;

    Audioplayer_1586611981_aff75d055a$16(Audioplayer_1586611981_aff75d055a this$0, AudioItem audioItem) {
        this.outer = this$0;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.outer.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String data, int error) {
        // Only error codes -3 and -1 store data as lastBadHtml; every other error is dropped
        // without effect.
        if (error == -3 || error == -1) {
            this.outer.lastBadHtml = data;
        }
    }
}

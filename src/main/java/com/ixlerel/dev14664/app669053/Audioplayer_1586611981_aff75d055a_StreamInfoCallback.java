package com.ixlerel.dev14664.app669053;

final class Audioplayer_1586611981_aff75d055a_StreamInfoCallback implements Dialogs.Callback {
    final Audioplayer_1586611981_aff75d055a outer;
    final AudioItem item;

    Audioplayer_1586611981_aff75d055a_StreamInfoCallback(Audioplayer_1586611981_aff75d055a outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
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

/*
 * Relays one stream-info lookup back to the genre screen. A result goes to showTrackInfo with the
 * item captured at construction. An accepted error replaces the screen's lastBadHtml, so only the
 * latest such text is kept.
 */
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
        // Only connection and response errors store data as lastBadHtml; every other error is
        // dropped without effect.
        if (error == StreamInfoTask.ERROR_RESPONSE || error == StreamInfoTask.ERROR_CONNECTION) {
            this.outer.lastBadHtml = data;
        }
    }
}

/*
 * Bridges a stream-info lookup back to this screen for one item. A later accepted error overwrites
 * lastBadHtml, and an ignored code leaves the text from an earlier error in place; a result never
 * clears it.
 */
package com.ixlerel.dev14664.app669053;

final class Audioplayer_1586612923_9cac3354b3_StreamInfoCallback implements Dialogs.Callback {
    final Audioplayer_1586612923_9cac3354b3 outer;
    final AudioItem item;

    Audioplayer_1586612923_9cac3354b3_StreamInfoCallback(Audioplayer_1586612923_9cac3354b3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Hands the received track info to the outer activity together with the item captured at
        // creation.
        this.outer.showTrackInfo(this.item, trackInfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only connection and response errors store the message. Every other error is ignored.
        if (code == StreamInfoTask.ERROR_RESPONSE || code == StreamInfoTask.ERROR_CONNECTION) {
            this.outer.lastBadHtml = message;
        }
    }
}

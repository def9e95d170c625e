/*
 * Reports a stream-info lookup to the title-tag screen. A result is passed to showTrackInfo
 * together with the bound item. An accepted error's message becomes player.lastBadHtml and
 * replaces any earlier one; other codes leave the stored text as it was.
 */
package com.ixlerel.dev14664.app669053;

/**
 * Track-info callback bound to one player and one item.
 */
final class Audioplayer_1586612204_97133e0af5_StreamInfoCallback implements Dialogs.Callback {
    final Audioplayer_1586612204_97133e0af5 player;

    final AudioItem item;

    Audioplayer_1586612204_97133e0af5_StreamInfoCallback(Audioplayer_1586612204_97133e0af5 player,
            AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        player.showTrackInfo(item, trackinfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only connection and response errors keep the message on the player. Any other error is
        // dropped silently.
        if (code == StreamInfoTask.ERROR_RESPONSE || code == StreamInfoTask.ERROR_CONNECTION) {
            player.lastBadHtml = message;
        }
    }
}

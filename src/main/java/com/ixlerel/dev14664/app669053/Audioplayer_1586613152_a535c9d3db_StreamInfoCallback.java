/*
 * Routes one stream-info lookup for the base screen. A result goes to showTrackInfo paired with
 * the item given at construction, not one taken from the result. An accepted error replaces
 * lastBadHtml, so only the latest such page is kept.
 */
package com.ixlerel.dev14664.app669053;

final class Audioplayer_1586613152_a535c9d3db_StreamInfoCallback implements Dialogs.Callback {

    final Audioplayer_1586613152_a535c9d3db outer;
    final AudioItem item;

    Audioplayer_1586613152_a535c9d3db_StreamInfoCallback(final Audioplayer_1586613152_a535c9d3db activity,
            final AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.showTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(final String html, final int statusCode) {
        // Only connection and response errors store the page in lastBadHtml. Other codes are
        // ignored here.
        if (statusCode == StreamInfoTask.ERROR_RESPONSE
                || statusCode == StreamInfoTask.ERROR_CONNECTION) {
            outer.lastBadHtml = html;
        }
    }
}

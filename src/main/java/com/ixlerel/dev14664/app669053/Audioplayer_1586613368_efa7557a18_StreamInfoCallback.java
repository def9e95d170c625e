/*
 * Pairs each result with the item fixed at construction, so the track info is shown for the item
 * the lookup was made for. An accepted error replaces lastBadHtml, so only the latest such HTML is
 * kept.
 */
package com.ixlerel.dev14664.app669053;

/**
 * Callback for StreamInfoTask. It forwards results to showTrackInfo.
 */
final class Audioplayer_1586613368_efa7557a18_StreamInfoCallback implements Dialogs.Callback {
	final Audioplayer_1586613368_efa7557a18 outer;
	final AudioItem item;

	Audioplayer_1586613368_efa7557a18_StreamInfoCallback(Audioplayer_1586613368_efa7557a18 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.showTrackInfo(item, trackInfo);
	}

	@Override
	public final void onError(String html, int errorReason) {
		// Only connection and response errors keep the returned HTML in lastBadHtml. Any other
		// error code is dropped with no action.
		if (errorReason == StreamInfoTask.ERROR_RESPONSE
			|| errorReason == StreamInfoTask.ERROR_CONNECTION) {
			outer.lastBadHtml = html;
		}
	}
}

/*
 * Only a holder for the Callback interface that the lookups report to; the private constructor
 * keeps the class from being instantiated.
 */
package com.ixlerel.dev14664.app669053;

/**
 * The track-info dialogs' callbacks.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /**
     * Hears what a stream server reports, or why it could not be asked: onError gets the stream's
     * address and StreamInfoTask.ERROR_CONNECTION or ERROR_RESPONSE.
     */
    public interface Callback {
        void onTrackInfo(TrackInfo trackInfo);

        void onError(String html, int statusCode);
    }
}

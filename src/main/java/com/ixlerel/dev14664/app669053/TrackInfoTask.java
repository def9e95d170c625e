/*
 * Base of the app's background lookups; it only keeps the failure Runnable that subclasses run
 * from onPostExecute on the main thread. The nested Tags class fixes the result to TrackMetadata.
 * A subclass supplies how the retriever opens its source. doInBackground then reads the tags and
 * always releases the retriever, and onPostExecute picks callback or failure by a flag set on the
 * worker thread.
 */
package com.ixlerel.dev14664.app669053;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * A track-info lookup off the main thread. failure runs on the main thread when the lookup
 * fails.
 */
public abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {

    protected final Runnable failure;

    protected TrackInfoTask(Runnable failure) {
        this.failure = failure;
    }

    /**
     * Reads the tags of a file with MediaMetadataRetriever; the callback gets them, or failure
     * runs when the file cannot be read.
     */
    abstract static class Tags<P> extends TrackInfoTask<P, TrackMetadata> {

        private final TrackInfoCallback callback;
        /**
         * Set on the worker thread in doInBackground and read on the main thread in onPostExecute,
         * after doInBackground has returned.
         */
        private boolean failed;

        Tags(TrackInfoCallback callback, Runnable failure) {
            super(failure);
            this.callback = callback;
        }

        abstract void setDataSource(MediaMetadataRetriever retriever, P source) throws IOException;

        @Override
        @SafeVarargs
        protected final TrackMetadata doInBackground(P... sources) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                setDataSource(retriever, sources[0]);
                return TrackMetadata.from(retriever);
            } catch (IOException | RuntimeException e) {
                // An IllegalArgumentException from a data source the retriever cannot open is a
                // RuntimeException, so it ends up here as well.
                failed = true;
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    // nothing left to read
                }
            }
        }

        @Override
        protected void onPostExecute(TrackMetadata metadata) {
            if (failed)
                failure.run();
            else
                callback.onTrackMetadata(metadata);
        }
    }
}

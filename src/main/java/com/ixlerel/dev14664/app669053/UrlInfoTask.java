/*
 * Points the retriever at a remote URL with no extra request headers; Tags does the reading,
 * releasing and reporting.
 */
package com.ixlerel.dev14664.app669053;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote file.
 */
public class UrlInfoTask extends TrackInfoTask.Tags<String> {

    public UrlInfoTask(TrackInfoCallback callback, Runnable failure) {
        super(callback, failure);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, String url) {
        // A URL the retriever cannot open throws IllegalArgumentException, which Tags turns into
        // the failure run.
        retriever.setDataSource(url, new HashMap<String, String>());
    }
}

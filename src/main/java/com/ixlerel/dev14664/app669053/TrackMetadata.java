/*
 * Copies five tags out of a MediaMetadataRetriever whose data source is already set; a tag the
 * file lacks stays null, since extractMetadata returns null for it.
 */
package com.ixlerel.dev14664.app669053;

import android.media.MediaMetadataRetriever;

/**
 * The tags of an audio file.
 */
public class TrackMetadata {

    public String artist;
    public String album;
    public String year;
    public String genre;
    public String title;

    /**
     * The tags the retriever found in its data source.
     */
    static TrackMetadata from(MediaMetadataRetriever retriever) {
        // Must run before the retriever is released, as Tags.doInBackground does inside its try
        // block.
        TrackMetadata metadata = new TrackMetadata();
        metadata.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        metadata.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        metadata.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        metadata.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        metadata.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        return metadata;
    }
}

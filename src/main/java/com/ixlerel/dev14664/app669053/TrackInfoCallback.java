/*
 * Receives the result of a tag lookup, called on the main thread from
 * TrackInfoTask.Tags.onPostExecute.
 */
package com.ixlerel.dev14664.app669053;

/**
 * Hears the tags of a bundled or remote file; metadata is null when the file has none.
 */
public interface TrackInfoCallback {
    void onTrackMetadata(TrackMetadata metadata);
}

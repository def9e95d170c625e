/*
 * Contract between screens and the audio cache: start or cancel a track's download, delete a
 * cached file by its address, read a record, and hear of status changes through StatusListener.
 */
package com.ixlerel.dev14664.app669053;

/**
 * What a screen asks of the audio cache.
 */
public interface AudioCacheController {

    /**
     * Told of each change of a record's status.
     */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }

    boolean download(String key);

    void cancelDownload(String key);

    boolean deleteCachedFile(String url);

    CacheItem getCacheItem(String key);
}

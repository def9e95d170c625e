/*
 * One track's cache record, holding its file name, pinned flag, status and progress, plus a single
 * shared default record.
 */
package com.ixlerel.dev14664.app669053;

/**
 * The audio cache's record of one track, kept under its URI.
 */
public class CacheItem {

    public enum CacheStatus {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
    }

    /**
     * Made once when the class loads and returned by every empty() call. Its defaults are status
     * NONE, progress 0, filePath null and not pinned.
     */
    private static final CacheItem EMPTY = new CacheItem();

    /**
     * The file's name in the cache's download directory.
     */
    public String filePath;
    /**
     * The file is downloaded and kept.
     */
    public boolean pinned;
    public CacheStatus status = CacheStatus.NONE;
    public int progress;

    /**
     * The record of a track the cache does not know.
     */
    public static CacheItem empty() {
        return EMPTY;
    }
}

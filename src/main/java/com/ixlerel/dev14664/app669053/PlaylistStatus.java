/*
 * Lists the outcomes of loading, expanding and saving a list: in progress, done, cancelled or
 * failed for each stage.
 */
package com.ixlerel.dev14664.app669053;

/**
 * What a playlist manager did last. The names are stored in preferences and broadcast, so they
 * must not be renamed.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    CANCELLED_LOADING,
    ERROR_LOADING,
    EXPANDING,
    EXPANDED,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}

/*
 * Holds the fields parsed from a Shoutcast status line, which StreamInfoTask fills field by field;
 * online is the server's status number as sent.
 */
package com.ixlerel.dev14664.app669053;

/**
 * What a Shoutcast stream server reports about a live stream: whether it is on air, its
 * listeners, its bitrate and the song playing.
 */
public class TrackInfo {

    /**
     * Every empty() call returns this one object, so its fields must stay unchanged.
     */
    private static final TrackInfo EMPTY = new TrackInfo();

    public int online;
    public int currentListeners;
    public int totalListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;
    String songTitle = "";

    /**
     * Nothing known about the stream.
     */
    public static TrackInfo empty() {
        return EMPTY;
    }

    /**
     * The song on air, or "".
     */
    public String getDescription() {
        return songTitle;
    }
}

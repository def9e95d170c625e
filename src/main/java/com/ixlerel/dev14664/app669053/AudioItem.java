/*
 * Parcelable playlist entry whose Kind decides how it is played, shared and downloaded. Only ASSET
 * is read from the app's assets, only FILE can be downloaded, and only FILE and STREAM carry an
 * address worth sharing. Tracks count as the same by uri, and items by uri plus title.
 */
package com.ixlerel.dev14664.app669053;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One entry of a playlist. uri is the file name inside the playlist's asset folder for a bundled
 * file, and the address of a remote file, a live stream or an expandable (M3U) playlist.
 */
public class AudioItem implements Parcelable {

    /**
     * The track types of the playlist resource arrays.
     */
    public enum Kind {
        ASSET, FILE, STREAM, PLAYLIST;

        /**
         * Only STREAM counts as live; a PLAYLIST entry does not.
         */
        public boolean isLive() {
            return this == STREAM;
        }
    }

    /**
     * Its null uri makes isSameTrack false both for it and against it.
     */
    private static final AudioItem EMPTY = new AudioItem(null, "", "", Kind.FILE);

    public String uri;
    public String title;
    public String description;
    public String album;
    public String artist;
    public String year;
    public Kind kind;

    public AudioItem(String uri, String title, String description, Kind kind) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.kind = kind;
    }

    /**
     * The "no item" value; it is the same track as no other item.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return kind == Kind.ASSET;
    }

    public boolean isDownloadable() {
        return kind == Kind.FILE;
    }

    /**
     * A shared text names the address of a remote track; a bundled file's name means nothing
     * outside the app.
     */
    public boolean includeUri() {
        return kind == Kind.FILE || kind == Kind.STREAM;
    }

    public boolean isSameTrack(AudioItem other) {
        // A null uri on this item never matches, not even another null uri.
        return other != null && uri != null && uri.equals(other.uri);
    }

    /**
     * The same track under the same title; two missing items are the same.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        // a == b covers two nulls and the same instance, including EMPTY compared with itself.
        return a == b || (a != null && a.isSameTrack(b) && TextUtils.equals(a.title, b.title));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in the order createFromParcel reads them back; changing one order
        // without the other shifts every field.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
        out.writeString(kind.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            // kind travels as its enum name and is restored with valueOf, replacing the null kind
            // the constructor was given.
            item.kind = Kind.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}

/*
 * Hands links back unchanged: both methods return the Uri they are given, and the options number
 * is ignored.
 */
package com.ixlerel.dev14664.app669053;

import android.net.Uri;

/**
 * The links the website screen opens outside.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * options numbers what would be added to the link; this app adds nothing, so the link opens
     * as it is.
     */
    public static Uri withOptions(Uri uri, int options) {
        return uri;
    }

    /**
     * The link that opens outside the app: the link itself.
     */
    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}

/*
 * Sorts links by scheme for the website screen and shapes them for display. Scheme tests are
 * exact, case-sensitive string matches, and a Uri without a scheme matches none of them.
 */
package com.ixlerel.dev14664.app669053;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * What kind of link a URL is, and how it reads.
 */
public final class UrlChecker {

    /**
     * The scheme of the app's own links, the one the website screen's routeUrl names.
     */
    static final String APP_SCHEME = "andromo";

    private static final int DISPLAY_LENGTH = 60;

    private UrlChecker() {
    }

    public static boolean isSpecialLink(Uri uri) {
        // A relative Uri has a null scheme, which equals() treats as no match.
        return APP_SCHEME.equals(uri.getScheme());
    }

    /**
     * Pages (web, file, data and about links) load inside the view; the rest open outside.
     */
    public static boolean shouldLoadInternally(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                || "data".equals(scheme) || "about".equals(scheme);
    }

    /**
     * tel:+1 (555) 010-0199 gives tel:+15550100199.
     */
    public static Uri normalizePhoneUri(Uri uri) {
        // stripSeparators keeps the digits and dial characters such as +, and fromParts puts the
        // result in as the scheme-specific part.
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()), null);
    }

    /**
     * What a person reads as the link: the number or address of a tel:, mailto:, sms: or geo:
     * link, the whole URL of the others.
     */
    public static String toDisplayString(Uri uri) {
        // Opaque means no slash after the scheme, as in geo:0,0, which shows as 0,0.
        return uri.isOpaque() ? uri.getSchemeSpecificPart() : uri.toString();
    }

    /**
     * Long texts are cut to 60 characters.
     */
    public static String formatForDisplay(String text) {
        // A 61-character text keeps its first 59 characters plus the ellipsis, 60 in all; texts of
        // 60 or fewer pass unchanged.
        return text.length() > DISPLAY_LENGTH ? text.substring(0, DISPLAY_LENGTH - 1) + "…" : text;
    }
}

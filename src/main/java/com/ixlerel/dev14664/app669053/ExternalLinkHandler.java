/*
 * Static helpers that start activities for links: a plain view of a URL, an intent chosen by
 * scheme, and a lookup that maps a link's host to one of the app's own activities.
 */
package com.ixlerel.dev14664.app669053;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens links outside the website screen: in other apps, or in the app's own screens.
 */
public final class ExternalLinkHandler {

    private ExternalLinkHandler() {
    }

    /**
     * Opens url in the app that views it; throws ActivityNotFoundException when there is none.
     */
    public static void openUrl(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as
        // the application context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * An sms: or smsto: link writes a message to its number; other links are viewed.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        // The scheme is compared exactly as given, so "SMS" or null falls through to ACTION_VIEW.
        boolean message = "sms".equals(scheme) || "smsto".equals(scheme);
        return new Intent(message ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * The app's own link names one of its screens by class name as its host, as in
     * "<scheme>://Audioplayer_1586613152_a535c9d3db": that screen is started. Returns false when
     * the link names none.
     */
    public static boolean handleSpecialLink(Activity activity, Uri uri) {
        // Example: host "CacheScreen" in app package p gives the class name p.CacheScreen; a null
        // host gives a name ending in ".null".
        String screen = activity.getPackageName() + "." + uri.getHost();
        try {
            // getActivityInfo throws when no activity of that name is declared in the manifest, so
            // only declared screens are started.
            activity.getPackageManager().getActivityInfo(new ComponentName(activity, screen), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        activity.startActivity(new Intent().setClassName(activity, screen));
        return true;
    }
}

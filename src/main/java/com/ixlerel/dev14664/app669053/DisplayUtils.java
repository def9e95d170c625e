/*
 * Static helpers that read colours and resource ids from a context's current theme and measure its
 * display. Each theme lookup resolves references and falls back to 0, or to a given value, when
 * the attribute is unset.
 */
package com.ixlerel.dev14664.app669053;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme colours and display measures for the screens and {@link ColumnGridLayoutManager}.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * The resource id a theme attribute points to, or 0 when the theme does not set it.
     */
    public static int resolveAttrResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so an attribute that points at another one is followed to the final
        // value. 0 is also the invalid resource id, so callers can test for it.
        if (context.getTheme().resolveAttribute(attr, value, true))
            return value.resourceId;
        return 0;
    }

    public static Context getThemedContext(Context context, int themeResId) {
        // Returns a new wrapper, and the given context keeps its own theme; only lookups made
        // through the wrapper use themeResId.
        return new ContextThemeWrapper(context, themeResId);
    }

    public static int getPrimaryColor(Context context) {
        // Goes through getAttrColor, so an unset colorPrimary gives 0, which is also fully
        // transparent black.
        return getAttrColor(context, R.attr.colorPrimary);
    }

    /**
     * The theme's accent colour, or fallback when the theme sets none.
     */
    public static int getAccentColor(Context context, int fallback) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.colorAccent, value, true))
            return value.data;
        return fallback;
    }

    /**
     * The colour a theme attribute resolves to, or 0 when the theme does not set it.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true))
            return value.data;
        return 0;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The screen width in pixels as it is in portrait: the shorter side of the display.
     */
    public static int getPortraitWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 by 2340 display gives 1080 in either orientation.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}

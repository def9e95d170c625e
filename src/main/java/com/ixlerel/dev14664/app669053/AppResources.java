/*
 * Reads the app's icon and label from its ApplicationInfo.
 */
package com.ixlerel.dev14664.app669053;

import android.content.Context;

/**
 * The app's own icon and name.
 */
public final class AppResources {

    private AppResources() {
    }

    /**
     * The app's icon, -1 when it has none.
     */
    public static int getIconResId(Context context) {
        int icon = context.getApplicationInfo().icon;
        // ApplicationInfo.icon is 0 when the manifest sets no icon, and that 0 is turned into -1.
        return icon != 0 ? icon : -1;
    }

    /**
     * The name shown with the app's icon iconResId: the app's label.
     */
    public static String getAppName(Context context, int iconResId) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

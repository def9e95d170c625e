/*
 * Hides the given ad layout; resume does nothing.
 */
package com.ixlerel.dev14664.app669053;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service of the audio screens: the app shows no ads, so the ad space stays
 * closed.
 */
public final class AdHelper {

    private AdHelper() {
    }

    public static void show(Activity activity, LinearLayout adLayout) {
        if (adLayout != null)
            adLayout.setVisibility(View.GONE);
    }

    public static void resume() {
    }
}

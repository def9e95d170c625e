/*
 * Hides the given ad layout and loads no banner.
 */
package com.ixlerel.dev14664.app669053;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service of the website screen: the app shows no ads, so the ad space stays
 * closed.
 */
public final class AdBannerHelper {

    private AdBannerHelper() {
    }

    public static void loadBanner(Activity activity, LinearLayout adLayout, AdSettings.AdPosition position) {
        if (adLayout != null)
            adLayout.setVisibility(View.GONE);
    }
}

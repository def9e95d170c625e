/*
 * Reads the app's audio settings from the default shared preferences.
 */
package com.ixlerel.dev14664.app669053;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's audio settings.
 */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(Context context) {
        // Defaults to STREAM. A stored name that no constant matches throws
        // IllegalArgumentException.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("player_type", PlayerType.STREAM.name()));
    }
}

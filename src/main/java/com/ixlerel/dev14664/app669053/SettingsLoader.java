/*
 * Gives the website screen its mode number, read as an int from the default shared preferences
 * under one fixed key; a key that was never stored yields 0.
 */
package com.ixlerel.dev14664.app669053;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The website screen's settings.
 */
public final class SettingsLoader {

    private SettingsLoader() {
    }

    /**
     * The screen's settings mode from the app's settings ("session_mode"), 0 unless set.
     */
    public static int load(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("session_mode", 0);
    }
}

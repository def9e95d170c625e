/*
 * Answers two questions from app state: the cache setting comes from the default shared
 * preferences and the connection state from ConnectivityManager. Both use AppContext.get(), and
 * neither caches its answer, so every call reads afresh.
 */
package com.ixlerel.dev14664.app669053;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Whether audio may be downloaded and cached.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * The app's setting "audio_cache_enabled", on unless it is turned off.
     */
    public static boolean isCacheEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get()).getBoolean("audio_cache_enabled", true);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        // False when there is no ConnectivityManager, no active network, or a network that is not
        // yet connected.
        return network != null && network.isConnected();
    }
}

/*
 * Keeps the Application instance in a static field from process start, for code that needs a
 * Context but is handed none.
 */
package com.ixlerel.dev14664.app669053;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context for the helpers that are called without one
 * (NetworkUtils, and Playlist.PlaylistBuilder when a playlist manager expands a bundled list).
 */
public class AppContext extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    static Context get() {
        return context;
    }
}

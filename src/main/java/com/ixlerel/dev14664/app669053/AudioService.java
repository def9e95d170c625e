package com.ixlerel.dev14664.app669053;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Plays the playlist a screen hands it.
 */
public class AudioService extends Service {

    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    /**
     * The running service, for the playlist managers' notifications.
     */
    private static AudioService running;

    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        if (running == this)
            running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * A playlist manager loaded a list: a running service that holds no list takes it up.
     */
    static void onPlaylistLoaded(final Playlist loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = running;
                if (service != null && service.playlist == null && loaded != null)
                    service.setPlaylist(loaded);
            }
        });
    }

    /**
     * A playlist manager expanded source into a new list: a running service that holds source
     * without playing it lets it go, so that it takes up the new tracks instead.
     */
    static void onPlaylistExpanded(final Playlist source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = running;
                if (service != null && service.state == PlaybackState.Stopped && source != null && source.isSameAs(service.playlist))
                    service.playlist = null;
            }
        });
    }
}

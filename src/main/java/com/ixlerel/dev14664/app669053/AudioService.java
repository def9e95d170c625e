/*
 * Plays a playlist with a single MediaPlayer. play releases any old player, builds a new one for
 * the chosen track and prepares it asynchronously. onPrepared starts playback, onCompletion asks
 * the Playlist to advance and then plays the next index or stops, and errors stop playback and
 * broadcast a message. Every state change goes through setState, which mirrors it into the
 * playlist and sends STATE_CHANGED. Bound clients call methods through ServiceBinder, while the
 * action intents arrive through onStartCommand.
 */
package com.ixlerel.dev14664.app669053;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the playlist a screen hands it with MediaPlayer: bundled files from the list's asset
 * folder, remote files and live streams. Screens bind to it with the START action and steer it
 * with the actions its getters name; it reports what it does in local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing lasts from prepareAsync until onPrepared, and Stopped follows every stop and every
     * error.
     */
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String PREFIX = "com.ixlerel.dev14664.app669053.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_PREV = PREFIX + "audio.action.PREV";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";

    /**
     * The running service, for the playlist managers' notifications.
     */
    private static AudioService running;

    /**
     * The index setAutoPlay(true) starts the list at.
     */
    public int startIndex;

    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * Null after stop or fail, which release it; Playing and Paused are only reached with a player
     * in place.
     */
    private MediaPlayer player;
    private AudioItem currentItem;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static pointer lets onPlaylistLoaded and onPlaylistExpanded reach the live instance
        // without a binding.
        running = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Cleared only if it still points here, so an older instance's destroy cannot clear a
        // newer one.
        if (running == this)
            running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this instance.
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as no action.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            int index = intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", 0);
            // PLAY on the paused current index resumes from the paused position. Any other index
            // or state restarts from the track's start, and TRACK_INDEX defaults to 0.
            if (state == PlaybackState.Paused && playlist != null && index == playlist.getCurrentIndex())
                resume();
            else
                play(index);
        } else if (ACTION_PAUSE.equals(action)) {
            // PAUSE only acts while playing. During Preparing it is ignored, and playback still
            // starts when preparation ends.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREV.equals(action)) {
            if (playlist != null) {
                // The Playlist decides where previous leads, and the track then starts over even
                // if the index is unchanged.
                playlist.moveToPrevious();
                play(playlist.getCurrentIndex());
            }
        } else if (ACTION_NEXT.equals(action)) {
            // When advance returns false, the current track keeps playing.
            if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL))
                play(playlist.getCurrentIndex());
        }
        // The service is not restarted after its process is killed.
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPrevAction() {
        return ACTION_PREV;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * With true, plays the list from startIndex now.
     */
    public void setAutoPlay(boolean autoPlay) {
        // Nothing happens with false or without a playlist, so setPlaylist must come first.
        if (autoPlay && playlist != null)
            play(startIndex);
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isPreparing() {
        return state == PlaybackState.Preparing;
    }

    /**
     * The current track is played over the network rather than from the app.
     */
    public boolean isStreaming() {
        // Every kind other than ASSET, including FILE, counts as streaming.
        return currentItem != null && !currentItem.isAsset();
    }

    /**
     * A track is loaded: preparing, playing or paused.
     */
    public boolean hasTrack() {
        return player != null && currentItem != null;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getCurrentTitle() {
        return currentItem != null && currentItem.title != null ? currentItem.title : "";
    }

    /**
     * The position in milliseconds, -1 when no track is playing or paused.
     */
    public int getPosition() {
        // player is null when stopped, and the position is only read once preparation has
        // finished.
        return isPlaying() || isPaused() ? player.getCurrentPosition() : -1;
    }

    /**
     * The duration in milliseconds, -1 when it is not known (yet).
     */
    public int getDuration() {
        return isPlaying() || isPaused() ? player.getDuration() : -1;
    }

    public void seekTo(int millis) {
        if (isPlaying() || isPaused()) {
            player.seekTo(millis);
            // The broadcast carries the requested position and is sent right after seekTo is
            // issued, not when the seek completes.
            broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", millis));
        }
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null)
            playlist.repeatMode = mode;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.mode : Playlist.PlaylistMode.SEQUENTIAL;
    }

    /**
     * Plays the track at index from its start: a bundled file from the list's asset folder, or
     * the address of a remote file or stream.
     */
    private void play(int index) {
        // Nothing happens when there is no list or the list is empty.
        if (playlist == null || playlist.size() == 0)
            return;
        // An out-of-range index falls back to the first track rather than failing.
        if (!playlist.isValidIndex(index))
            index = 0;
        // The old player is released before a new one is made, so two players never play at once.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // Listeners hear of the new track before it is prepared, so even a track that fails to
        // load is preceded by TRACK_CHANGED.
        broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
        broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getCurrentTitle()));
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (currentItem.isAsset()) {
                // Bundled tracks are opened through Playlist.assetPath under the list's folder.
                // The descriptor can be closed as soon as setDataSource returns.
                AssetFileDescriptor fd = getAssets().openFd(Playlist.assetPath(playlist.folder, currentItem.uri));
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                player.setDataSource(currentItem.uri);
            }
            // Preparing is set before prepareAsync, so the Playing set by onPrepared always comes
            // after it.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Failures to open the track or set the source, and runtime errors from the player,
            // end in fail: the player is released, the state becomes Stopped, and an ERROR
            // broadcast is sent whose message falls back to the exception's toString.
            fail(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private void resume() {
        player.start();
        setState(PlaybackState.Playing);
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void fail(String message) {
        stop();
        broadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE", message));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation finishes, with no separate play call.
        resume();
    }

    /**
     * At the end of a track the list advances by its repeat and shuffle modes, or stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Without a playlist the service stops.
        if (playlist != null && playlist.advance(Playlist.AdvanceReason.COMPLETED))
            play(playlist.getCurrentIndex());
        else
            stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // With what 1 and extra -1004 the message reads Unable to play followed by the title and
        // (1, -1004). Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        fail("Unable to play " + getCurrentTitle() + " (" + what + ", " + extra + ")");
        return true;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        // The playlist keeps a copy of the state, so code holding only the list can tell whether
        // it is playing.
        if (playlist != null)
            playlist.playerState = newState;
        // PLAYER_TYPE is always 0 here.
        broadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED").putExtra(PREFIX + "extra.STATE", newState.name())
                .putExtra(PREFIX + "extra.PLAYER_TYPE", 0));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A playlist manager loaded a list: a running service that holds no list takes it up.
     */
    static void onPlaylistLoaded(final Playlist loaded) {
        // Posted to the main looper, where onStartCommand also runs, so the playlist is swapped
        // between commands rather than during one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = running;
                // A list the service already holds, even a stopped one, is kept.
                if (service != null && service.playlist == null && loaded != null)
                    service.setPlaylist(loaded);
            }
        });
    }

    /**
     * A playlist manager expanded a list: a running service that holds that list without playing
     * it takes up the expanded one with its new tracks.
     */
    static void onPlaylistExpanded(final Playlist expanded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = running;
                // Only a stopped service swaps lists, and only for the same list as judged by
                // isSameAs; a playing or paused track keeps the old list object.
                if (service != null && service.state == PlaybackState.Stopped && expanded != null && expanded.isSameAs(service.playlist))
                    service.setPlaylist(expanded);
            }
        });
    }
}

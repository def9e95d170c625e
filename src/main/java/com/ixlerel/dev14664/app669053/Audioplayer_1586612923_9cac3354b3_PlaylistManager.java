/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome to in-process listeners through LocalBroadcastManager and stores the
 * latest PlaylistStatus in private SharedPreferences, so other components can query it through
 * static helpers. LOAD reads a file through Playlist.PlaylistFile and accepts it only if its
 * timestamp is within a maximum age. EXPAND rebuilds the shared static current playlist from four
 * string-array resources through Playlist.PlaylistBuilder, and can save the result afterwards.
 * CANCEL is handled on the main thread in onStartCommand: it flags or cancels the in-flight loader
 * or expander, and the worker checks those flags after its blocking steps.
 */
package com.ixlerel.dev14664.app669053;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This service is responsible for loading/saving/expanding playlists.
 */
public class Audioplayer_1586612923_9cac3354b3_PlaylistManager extends IntentService {

    /**
     * Returns the prefix that all action and broadcast strings below start with; those literals
     * spell the prefix out rather than calling this method.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.";
    }

    private LocalBroadcastManager broadcastManager;

    /**
     * Holds the state last passed to setStatus and is mirrored into SharedPreferences. It is
     * volatile because the worker thread writes it while onDestroy and broadcastError read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds the file operation currently running, either a load or a save. It is volatile so a
     * cancel set on the main thread is seen by the worker.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent. Once set, every later LOAD and EXPAND handled by this service
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist outlives a single service instance and is shared with callers
     * through the accessors below. LOAD and EXPAND replace it, while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1586612923_9cac3354b3_PlaylistManager() {
        super("Audioplayer_1586612923_9cac3354b3_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, since every broadcast path uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save that is still running is left to finish while the service stops. Any other load
        // or save is cancelled by writing the state directly.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPreparing() || expander.isBuilding()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Processes startup commands.
     *
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(final Intent intent,
            final int flags,
            final int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread before the intent is queued, so a cancel takes effect while
            // the worker is still busy with an earlier request. stopSelf asks the system to stop
            // the service, which then runs onDestroy.
            if ("com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is passed on and queued for onHandleIntent, where CANCEL
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This must not be called directly, the system calls it internally.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // Stored first so isLoadingOrExpanding reports LOADING while the file is being
                // read.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra(
                        "com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME");
                // The default max age is one day.
                // createLoadIntent passes 0 instead, which accepts any age.
                final long maxAge = intent.getLongExtra(
                        "com.ixlerel.dev14664.app669053.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                // A missing or empty filename skips loading and ends as ERROR_LOADING with an
                // ERROR broadcast.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // A result is published only if no CANCEL arrived and neither worker object
                    // reports being cancelled. Otherwise the branch falls through to
                    // CANCELLED_LOADING and the generic error broadcast.
                    if (!cancelled &&
                            (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(
                                        "com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast is sent, so
                                // receivers that call getCurrentPlaylist see the new list.
                                currentPlaylist = playlist;
                                broadcast.putExtra(
                                        "com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME",
                                        filename);
                                broadcast.putExtra(
                                        "com.ixlerel.dev14664.app669053.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            // the playlist could not be loaded
                            final Intent broadcast = new Intent();
                            broadcast.setAction(
                                    "com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra carries whatever loadPlaylist recorded, such as
                            // NOT_FOUND, STALE or ERROR_LOADING, so receivers can tell why nothing
                            // was loaded.
                            broadcast.putExtra(
                                    "com.ixlerel.dev14664.app669053.PlaylistManager.extra.STATUS",
                                    status.name());
                            broadcast.putExtra(
                                    "com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME",
                                    filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // Skips the generic ERROR broadcast, which only the cancelled and
                        // bad-filename paths reach.
                        return;
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                broadcastError(filename, null);
            } else if ("com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistExp = null;
                // Read once, so the rest of the branch works on a single playlist even if the
                // static field is replaced meanwhile.
                final Playlist initPlaylist = currentPlaylist;
                String listId = null;
                if (initPlaylist != null) {
                    listId = initPlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Each of the four resource extras must name a string-array resource; the arrays
                // are read below and passed together to addTracks.
                int filesId = intent.getIntExtra(
                        "com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesId = intent.getIntExtra(
                        "com.ixlerel.dev14664.app669053.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descId = intent.getIntExtra(
                        "com.ixlerel.dev14664.app669053.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int typesId = intent.getIntExtra(
                        "com.ixlerel.dev14664.app669053.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String saveTo = intent.getStringExtra(
                        "com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME");
                // Saving needs the flag set and a filename that is not empty. A null filename
                // passes this test, but savePlaylist rejects it and reports ERROR_SAVING.
                final boolean save = !"".equals(saveTo) &&
                        intent.getBooleanExtra(
                                "com.ixlerel.dev14664.app669053.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false);
                // A CANCEL that arrived earlier stops the expansion before any resources are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, initPlaylist.id);
                    return;
                } else if (initPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The builder keeps the current playlist's id and name, and the lines
                        // below copy its other metadata. It is stored in a field so onDestroy or
                        // CANCEL can cancel it while it runs.
                        expander = new Playlist.PlaylistBuilder(initPlaylist.id, initPlaylist.name);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesId);
                            String[] titles = resources.getStringArray(titlesId);
                            String[] descs = resources.getStringArray(descId);
                            String[] types = resources.getStringArray(typesId);
                            expander.description = initPlaylist.description;
                            expander.artwork = initPlaylist.artwork;
                            expander.creator = initPlaylist.creator;
                            expander.options = initPlaylist.options;
                            playlistExp = expander.addTracks(files, titles, descs, types).build();
                        }
                    }
                }
                // Cancellation is checked before the result, so a build cancelled part way through
                // reports CANCELLED_EXPANDING even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, listId);
                } else if (playlistExp != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is notified before the shared playlist is replaced and the
                    // broadcast is sent.
                    AudioService.onPlaylistExpanded(playlistExp);
                    if (playlistExp != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(
                                "com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlistExp;
                        broadcast.putExtra(
                                "com.ixlerel.dev14664.app669053.PlaylistManager.extra.PLAYLIST_ID",
                                playlistExp.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs after the EXPANDED broadcast, so the status then moves on to
                    // SAVING and then to SAVED or ERROR_SAVING.
                    if (save) savePlaylist(playlistExp, saveTo);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, listId);
                }
            } else if ("com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.action.SAVE"
                    .equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(
                        "com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME");
                // Saves whatever the shared field holds at this moment. A null playlist or
                // filename ends as ERROR_SAVING.
                Playlist playlistToSave = currentPlaylist;
                savePlaylist(playlistToSave, filename);
            } else if ("com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the file loads and is fresh enough, and returns null otherwise.
     * It records a status for every outcome except cancellation, which leaves LOADING for
     * onHandleIntent to replace with CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist loaded = null;
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // The age is measured from when loading began. With maxAge set to DAY_IN_MILLIS
                // (86,400,000), a file stamped 90,000,000 ms earlier is STALE. A file stamped
                // 1,000 ms in the future gives a negative age and is also STALE. A maxAge of 0
                // accepts both.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                } else if (maxAge <= 0 ||
                        ((now - loader.timestampMillis) >= 0 && (now - loader.timestampMillis) <= maxAge)) {
                    loaded = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService receives the fresh playlist here, before onHandleIntent stores
                    // and broadcasts it.
                    AudioService.onPlaylistLoaded(loaded);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * Any rejected argument or IOException falls through to ERROR_SAVING and an ERROR broadcast
     * carrying the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in loader so onDestroy can see the save. Because the status is SAVING,
            // onDestroy leaves the save running.
            loader = new Playlist.PlaylistFile(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Skips the error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here, so the field and the stored preference that getStatus
     * reads stay in step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        putStatusPreference("STATUS", this.status);
    }

    private void putStatusPreference(final String key, final PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(
                "com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor prefsEditor = preferences.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key,
                        status.name());
                // commit writes synchronously on the worker thread, so the stored status is on
                // disk before any broadcast that follows.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Retrieves the last known playlist status.
     */
    static PlaylistStatus getStatus(final ContextWrapper caller) {
        // Falls back to UNKNOWN when no status has ever been stored.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = caller.getSharedPreferences(
                "com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper caller) {
        boolean isExpanding = false;
        // Reads the stored status rather than the instance field, so it works without a reference
        // to the running service.
        PlaylistStatus status = getStatus(caller);
        isExpanding = PlaylistStatus.EXPANDING == status;
        return isExpanding;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper caller) {
        boolean isLoadingOrExpanding = false;
        PlaylistStatus status = getStatus(caller);
        isLoadingOrExpanding = PlaylistStatus.LOADING == status ||
                PlaylistStatus.EXPANDING == status;
        return isLoadingOrExpanding;
    }

    static boolean isSavingOrExpanding(final ContextWrapper caller) {
        boolean isSavingOrExpanding = false;
        PlaylistStatus status = getStatus(caller);
        isSavingOrExpanding = PlaylistStatus.SAVING == status ||
                PlaylistStatus.EXPANDING == status;
        return isSavingOrExpanding;
    }

    /**
     * Builds a LOAD request with a maximum age of 0, which turns off the freshness check so a file
     * of any age is loaded.
     */
    static Intent createLoadIntent(final Context caller, final String filename) {
        final Intent loadIntent = new Intent(
                "com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.action.LOAD",
                null, caller, Audioplayer_1586612923_9cac3354b3_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME", filename);
        loadIntent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return loadIntent;
    }

    private void broadcastSaved(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(
                "com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn which file was written from this extra.
        broadcast.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(final String filename, final String origPlaylistID) {
        final Intent broadcast = new Intent();
        broadcast.setAction(
                "com.ixlerel.dev14664.app669053.Audioplayer_1586612923_9cac3354b3.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status field, so callers set the failure status before broadcasting. The
        // filename and id extras are left out when null.
        broadcast.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) broadcast.putExtra(
                "com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME", filename);
        if (origPlaylistID != null) broadcast.putExtra(
                "com.ixlerel.dev14664.app669053.PlaylistManager.extra.PLAYLIST_ID", origPlaylistID);
        broadcastManager.sendBroadcast(broadcast);
    }

}

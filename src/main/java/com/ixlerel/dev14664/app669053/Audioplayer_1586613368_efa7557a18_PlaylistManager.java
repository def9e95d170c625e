/*
 * Loads, expands and saves playlists on the IntentService worker thread and reports each outcome
 * through local broadcasts. A load reads a playlist file and checks its age. An accepted playlist
 * becomes the static current playlist and is passed to AudioService. An expand builds a new
 * playlist from the current one plus four string-array resources, and can save it afterwards. A
 * save writes the current playlist to a file. A cancel is handled on the main thread by setting
 * volatile flags that the worker checks after each step. Each setStatus call also stores the
 * status in private SharedPreferences, so other components can query it through the static
 * helpers.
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

public class Audioplayer_1586613368_efa7557a18_PlaylistManager extends IntentService {
    /**
     * Both action and broadcast names share this prefix, which getActionPrefix exposes; the extras
     * below use a different, shorter prefix, so senders and receivers must use these exact
     * constants.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev14664.app669053"
            + ".Audioplayer_1586613368_efa7557a18.PlaylistManager.";
    
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
            + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
            + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
            + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    
    private static final String EXTRA_STATUS = "com.ixlerel.dev14664.app669053.PlaylistManager" + ".extra.STATUS";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev14664.app669053.PlaylistManager" + ".extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14664.app669053.PlaylistManager" + ".extra.PLAYLIST_ID";
    
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev14664.app669053.PlaylistManager" + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14664.app669053.PlaylistManager" + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14664.app669053.PlaylistManager" + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14664.app669053.PlaylistManager" + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14664.app669053.PlaylistManager" + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14664.app669053.PlaylistManager" + ".extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Preferences file holding the last status under PREF_STATUS; it outlives this service
     * instance.
     */
    private static final String PREF_NAME =
            "com.ixlerel.dev14664.app669053" +
            ".Audioplayer_1586613368_efa7557a18.PlaylistManager";
    
    private static final String PREF_STATUS = "STATUS";
    
    /**
     * Static, so the playlist survives between service instances. Only the loaded and expanded
     * broadcast senders set it inside this class. ACTION_EXPAND and ACTION_SAVE read it as their
     * input.
     */
    private static Playlist currentPlaylist = null;
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Volatile because onStartCommand and onDestroy read these fields on the main thread while
     * onHandleIntent writes them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true in this class, so once a cancel arrives, later checks in this instance
     * keep seeing it.
     */
    private volatile boolean cancelled = false;
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder playlistExpander;  
    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1586613368_efa7557a18_PlaylistManager() {
        super("Audioplayer_1586613368_efa7557a18_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // An in-progress load or save on playlistFile is marked CANCELLED, except while the status
        // is SAVING. savePlaylist holds SAVING for the whole write, so a running save is left to
        // finish.
        if (status != PlaylistStatus.SAVING && playlistFile != null
                && (playlistFile.isLoading() || playlistFile.isSaving()))
            playlistFile.state =
                Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
        // The expander is cancelled only while it is still preparing or building; a finished build
        // is left as is.
        if (playlistExpander != null
                && (playlistExpander.isPreparing() || playlistExpander.isBuilding()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here because onStartCommand runs at once on the main thread,
            // whereas onHandleIntent would queue it behind the work it is meant to stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state
                        = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // stopSelf leads to onDestroy, which repeats the cancel checks above on the same
                // fields.
                stopSelf();
            }
        }
        // The cancel intent is still queued by the superclass; onHandleIntent deliberately does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day; createLoadIntent passes 0, which
                // loadPlaylist treats as no age limit.
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist loadedPlaylist =
                            loadPlaylist(filename,
                                maxAgeMilliseconds);
                    // playlistExpander may be left from an earlier expand in this instance. Even
                    // when loadPlaylist returned a playlist and already told AudioService, a
                    // cancel here means no loaded broadcast and no change to currentPlaylist.
                    if (cancelled
                            || ((playlistFile != null)
                                        && playlistFile.isCancelled())
                            || ((playlistExpander != null)
                                        && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                        return;
                    }
                    // After the cancel check, a null result means STALE, NOT_FOUND or
                    // ERROR_LOADING; the status extra on the not-loaded broadcast lets receivers
                    // tell these apart.
                    if (loadedPlaylist != null) {
                        sendPlaylistLoadedBroadcast(filename, loadedPlaylist);
                    } else {
                        final Intent notLoadedBroadcast = new Intent();
                        notLoadedBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
                        notLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(notLoadedBroadcast);
                    }
                } else {
                    // A null or empty filename is reported as ERROR_LOADING; the error broadcast
                    // then omits the filename extra when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the static field, so a later change to currentPlaylist does not
                // affect this expansion.
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                final String sourcePlaylistId = sourcePlaylist.id;
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs both the flag and a filename other than ""; a missing filename
                // passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
                final boolean saveAfterExpanding =
                        !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                final Playlist expandedPlaylist =
                        expandPlaylist(sourcePlaylist,
                            filesResId,
                            titlesResId,
                            descriptionsResId,
                            trackTypesResId);
                // The cancelled field is checked inside expandPlaylist before anything is built,
                // and a cancel found there has been reported already.
                if (cancelled && expandedPlaylist == null)
                    return;
                // A cancel that arrived while the builder was running is seen through the
                // builder's own flag and reported with the source playlist id.
                if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, sourcePlaylistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Order matters. AudioService is told about the expanded playlist, then the
                    // broadcast makes it current, and only then is it saved.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    sendPlaylistExpandedBroadcast(expandedPlaylist);
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    // Reached when expandPlaylist returned null without a cancel, for example when
                    // getResources gave null or the builder produced nothing.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, sourcePlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; a null current playlist or an empty
                // filename ends in ERROR_SAVING with an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the file loaded and is fresh. Otherwise it returns null, with
     * the status set to STALE, NOT_FOUND or ERROR_LOADING. After a cancel the status stays LOADING
     * for the caller to replace. Example with a one-day limit of 86,400,000 ms: a file stamped two
     * hours ago has fileAge 7,200,000 and is FRESH; a timestamp in the future gives a negative age
     * and is STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                Playlist loadedPlaylist = null;
                // Taken before reading, so the time spent loading does not count toward the file's
                // age.
                long currentTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled load returns without changing status; onHandleIntent then sees
                // playlistFile.isCancelled and reports CANCELLED_LOADING.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (playlistFile.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                final long fileAge = currentTime - playlistFile.timestampMillis;
                // a non-positive maximum age accepts a file of any age
                if (maxAgeMilliseconds <= 0
                        || (!(fileAge < 0) && !(fileAge > maxAgeMilliseconds))) {
                    loadedPlaylist = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears about the playlist here, before onHandleIntent's cancel
                    // check and the loaded broadcast.
                    AudioService.onPlaylistLoaded(loadedPlaylist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
                return loadedPlaylist;
            } catch (FileNotFoundException ex) {
                // Caught before IOException, of which it is a subclass, so a missing file is told
                // apart from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Builds a playlist with the source's id, name, author, image name, description and version,
     * and tracks taken from four string-array resources.
     */
    private Playlist expandPlaylist(final Playlist sourcePlaylist,
            final int filesResId, final int titlesResId, final int descriptionsResId,
            final int trackTypesResId) {
        Playlist expandedPlaylist = null;
        // A cancel seen before building is reported here. onHandleIntent then sees cancelled with
        // a null result and returns without a second broadcast. The caller has already checked
        // sourcePlaylist for null.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, sourcePlaylist.id);
        } else if (sourcePlaylist != null) {
            final Resources resources = getResources();
            if (resources != null) {
                // Kept in a field so onStartCommand and onDestroy can cancel it while addTracks
                // and build run on the worker thread.
                playlistExpander = new Playlist.PlaylistBuilder(
                        sourcePlaylist.id, sourcePlaylist.name);
                if (playlistExpander != null) {
                    // The four arrays are handed to addTracks in this fixed order: filenames,
                    // titles, descriptions, track types.
                    final String[] filenames = resources.getStringArray(filesResId);
                    final String[] titles = resources.getStringArray(titlesResId);
                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                    playlistExpander.author = sourcePlaylist.author;
                    playlistExpander.imageName = sourcePlaylist.imageName;
                    playlistExpander.description = sourcePlaylist.description;
                    playlistExpander.version = sourcePlaylist.version;
                    expandedPlaylist = playlistExpander
                            .addTracks(filenames, titles, descriptions, trackTypes).build();
                }
            }
        }
        return expandedPlaylist;
    }

    /**
     * On success the status becomes SAVED and a saved broadcast is sent. A null playlist, a null
     * or empty filename, or an IOException ends in ERROR_SAVING with an error broadcast carrying
     * the filename when there is one.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so a cancel in onStartCommand can reach the file being written.
            playlistFile = new Playlist.PlaylistFile(playlist);
            if (playlistFile == null)
                return;
            try {
                playlistFile.save(this, filename);
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * Field and preferences change together. Each broadcast reads status.name(), so the status
     * must be set before sending.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the next step
                // runs and getStatus in another component sees it.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has ever been stored. Otherwise it returns the last stored
     * status, which can outlast the service that wrote it.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = contextWrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains(PREF_STATUS))
                status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These checks read the stored status, not whether the service is running right now.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * A max age of 0 turns off the freshness check, so a load from this intent accepts a file of
     * any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
            Audioplayer_1586613368_efa7557a18_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void sendPlaylistLoadedBroadcast(final String filename,
            final Playlist loadedPlaylist) {
        if (loadedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers that call getCurrentPlaylist on this broadcast get
            // the loaded playlist.
            currentPlaylist = loadedPlaylist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void sendPlaylistExpandedBroadcast(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, which is what makes the expanded playlist current ahead of any
            // save.
            currentPlaylist = expandedPlaylist;
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void sendSavedBroadcast(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the current status name so receivers can tell which operation failed and why; the
     * filename and playlist id extras are added only when non-null.
     */
    private void sendErrorBroadcast(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Lets receivers build the broadcast action names, which all begin with this prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}

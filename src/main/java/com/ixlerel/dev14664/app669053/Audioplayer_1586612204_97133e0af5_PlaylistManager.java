/*
 * Runs playlist loading, expanding and saving as queued work on the IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the intent
 * action. A load reads a playlist file and checks its age, an expand adds tracks from string-array
 * resources to the shared current playlist, and a save writes a playlist to a file. Each step
 * records its status both in a volatile field and in a private shared-preferences file, so static
 * helpers can query progress from any context. Cancel requests are handled on the main thread in
 * onStartCommand, which marks the in-flight file or builder as cancelled.
 */
package com.ixlerel.dev14664.app669053;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1586612204_97133e0af5_PlaylistManager extends IntentService {

	// Intent actions
	private final static String ACTION_LOAD = "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager.action.LOAD";
	private final static String ACTION_EXPAND = "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager.action.EXPAND";
	private final static String ACTION_SAVE = "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager.action.SAVE";
	private final static String ACTION_CANCEL = "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager.action.CANCEL";
	
	// Intent (send) extras
	private final static String EXTRA_FILENAME = "com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME"; // In, out
	private final static String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14664.app669053.PlaylistManager.extra.PLAYLIST_ID"; // Out
	private final static String EXTRA_FILES_RES_ID = "com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILES_RES_ID"; // In
	private final static String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14664.app669053.PlaylistManager.extra.TITLES_RES_ID"; // In
	private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14664.app669053.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; // In
	private final static String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14664.app669053.PlaylistManager.extra.TRACK_TYPES_RES_ID"; // In
	/**
	 * Age limit in milliseconds for a loaded file; a value of zero or less turns the expiry check
	 * off in loadPlaylist.
	 */
	private final static String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14664.app669053.PlaylistManager.extra.MAX_AGE_MILLISECS"; // In
	private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14664.app669053.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; // In
	private final static String EXTRA_STATUS = "com.ixlerel.dev14664.app669053.PlaylistManager.extra.STATUS"; // Out
	
	// Broadcasts
	private final static String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private final static String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private final static String BROADCAST_ERROR = "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager.broadcast.ERROR";
	
	// Prefs file
	private final static String PREFS_FILE = "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager";
	
	/**
	 * Static, so it outlives a single service instance. It is replaced on a successful load or
	 * expand and read by expand and save, so an expand only works after a load or
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
	 * the main thread. Its name is sent as EXTRA_STATUS in error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a cancel request, and checked by load and expand on the worker
	 * thread.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The file and builder in use are kept in fields so that the main thread can reach and cancel
	 * them mid-operation.
	 */
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistBuilder playlistBuilder;
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1586612204_97133e0af5_PlaylistManager() {
		super("Audioplayer_1586612204_97133e0af5_PlaylistManager");
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Every broadcast method uses this manager, and it is created here before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
    	// While the status is SAVING, a file being saved is left to finish. Otherwise a loading or
    	// saving file is marked cancelled.
    	if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
				playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
			}
    	}
    	
    	if (playlistBuilder != null && (playlistBuilder.isPreparing() || playlistBuilder.isBuilding())) {
    		playlistBuilder.cancel();
		}
    	
		// Finish up
    	super.onDestroy();
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect at
		// once instead of waiting behind the current work. The cancel intent is still queued by
		// the super call, and onHandleIntent then does nothing with it.
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
	        	if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
	        	}
	        	
	        	if (playlistBuilder != null) {
					playlistBuilder.cancel();
	        	}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// When the extra is absent the default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one
			// day; loadIntent passes 0 instead, which disables the age check.
			long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
			
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
			// A result is reported only if neither the cancel flag, the file, nor the builder
			// shows a cancel. Otherwise the load is reported as CANCELLED_LOADING, whether or not
			// a playlist came back.
			if (!cancelled && ((playlistFile == null || !playlistFile.isCancelled()) && (playlistBuilder == null || !playlistBuilder.isCancelled()))) {
				if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced before the broadcast is sent, so
						// receivers calling getCurrentPlaylist see the new one.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// A null result carries the status left by loadPlaylist, normally STALE,
					// NOT_FOUND or ERROR_LOADING, so receivers can tell why.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			final Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			String playlistId = playlist.id;
			// Each ID defaults to 0 when absent, and Resources.getStringArray throws
			// NotFoundException for an unknown ID, so callers must supply all four.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A save follows only when the flag is set and the filename is not empty. A null
			// filename passes this test, and savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist expandedPlaylist;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else {
				if (playlist == null) {
					expandedPlaylist = null;
				} else {
					Resources resources = getResources();
					if (resources == null) {
						expandedPlaylist = null;
					} else {
						// The builder starts from the current playlist's id and name and takes its
						// owner, items, source and sort order, so the new tracks are added to the
						// existing items.
						playlistBuilder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
						if (playlistBuilder == null) {
							expandedPlaylist = null;
						} else {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							
							playlistBuilder.ownerId = playlist.ownerId;
							playlistBuilder.items = playlist.items;
							playlistBuilder.source = playlist.source;
							playlistBuilder.sortOrder = playlist.sortOrder;
							
							expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
			}
			
			// A cancel that reaches the builder during build is reported with the ID of the
			// playlist being expanded.
			if (playlistBuilder != null && playlistBuilder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is notified before the broadcast goes out and before any save.
				AudioService.onPlaylistExpanded(expandedPlaylist);
				
				if (expandedPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				
				if (saveAfterExpanding) {
					// The save runs inside the same intent, so the status moves from EXPANDED
					// through SAVING to SAVED or ERROR_SAVING.
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever playlist is current. With no current playlist or no filename,
			// savePlaylist records ERROR_SAVING and broadcasts an error.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Do nothing
		}
	}
	
	/**
	 * Loads the playlist from the specified file if
	 * it hasn't expired already.
	 * 
	 * @param filename
	 * @param maxAgeMilliseconds
	 * @return Playlist or null if file wasn't found,
	 * could not be loaded, or has expired.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		playlistFile = new Playlist.PlaylistFile();
		if (playlistFile == null) {
			return null;
		}
		
		Playlist playlist = null;
		try {
        	// The time is taken before loading, so the time spent reading the file does not count
        	// toward its age.
        	long now = System.currentTimeMillis();
        	playlistFile.load(this, filename);
        	if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
        		long age = now - playlistFile.timestampMillis;
        		// With the one-day default, a file stamped 90,000,000 ms before now is stale. A
        		// timestamp later than now gives a negative age and is also stale. With a limit of
        		// 0, any file that loaded without failure is accepted.
        		if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
        			setStatus(PlaylistStatus.STALE);
        		} else {
            		playlist = playlistFile.toPlaylist(this);
            		setStatus(PlaylistStatus.FRESH);
            		AudioService.onPlaylistLoaded(playlist);
        		}
        	} else if (playlistFile.hasFailed()) {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        	}
		} catch (FileNotFoundException e) {
        	// A missing file gets its own status, separate from read errors, which become
        	// ERROR_LOADING.
        	setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/**
	 * Saves the specified playlist to the specified file.
	 * 
	 * @param playlist The playlist to save.
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, is reported as ERROR_SAVING without
		// touching any file.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// The playlist is wrapped in a new PlaylistFile held in the field, so a cancel request can
		// mark it while it is saving.
		playlistFile = new Playlist.PlaylistFile(playlist);
		if (playlistFile == null) {
			return;
		}
		
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Both the field, which broadcasts read, and the preferences, which the static helpers read,
	 * are updated together.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	/**
	 * Saves status to shared preferences.
	 * 
	 * @param name
	 * @param status
	 */
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) {
			return;
		}
		
		editor.putString(name, status.name());
		// commit writes synchronously on the worker thread and returns only once the preferences
		// have been written.
		editor.commit();
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
	 * if the stored text does not match a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus statusCode = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (prefs == null) {
			return statusCode;
		}
		
		if (prefs.contains("STATUS")) {
			statusCode = PlaylistStatus.valueOf(prefs.getString("STATUS",
				PlaylistStatus.UNKNOWN.name()));
		}
		
		return statusCode;
	}
	
	/**
	 * These checks read the last recorded status from preferences, not from a running service
	 * instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns a pre-populated load Intent.
	 * 
	 * @param context
	 * @param filename
	 * @return Intent.
	 */
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD,
			null, context, Audioplayer_1586612204_97133e0af5_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the expiry check, so a file loaded through this intent is
		// accepted whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Broadcasts PLAYLIST_SAVED.
	 * 
	 * @param filename
	 */
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Broadcasts ERROR.
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status name tells receivers which operation failed and how. The filename and
		// playlist ID are added only when known.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Returns the prefix shared by this service's actions and broadcasts.
	 */
	public static String getPrefix() {
		// Every action and broadcast name in this class begins with this string.
		return "com.ixlerel.dev14664.app669053.Audioplayer_1586612204_97133e0af5.PlaylistManager.";
	}
}

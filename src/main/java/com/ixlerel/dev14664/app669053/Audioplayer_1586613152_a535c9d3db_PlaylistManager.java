/*
 * Runs playlist loading, track expansion and saving on a background worker queue, and reports each
 * result to in-app receivers through local broadcasts. onHandleIntent dispatches on the intent
 * action to loadPlaylist or savePlaylist or the inline expansion step, and stores the result in
 * the static loadedPlaylist. Every step records a PlaylistStatus both in a field and in private
 * shared preferences, so the static helpers can read the latest state from any context.
 * Cancellation arrives through onStartCommand on the calling thread and is seen by the worker
 * through the volatile cancelled flag, the file's state and the builder.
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

public class Audioplayer_1586613152_a535c9d3db_PlaylistManager extends IntentService {
	// Constant fields.
	private final static String ACTION_PREFIX = "com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.";

	/**
	 * Actions handled by onHandleIntent; ACTION_CANCEL is acted on in onStartCommand before
	 * queuing.
	 */
	private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Broadcasts sent through LocalBroadcastManager, so only receivers inside this app get them.
	 */
	private final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * Extra keys use a different prefix from the actions, so callers must build keys from these
	 * constants and not from getActionPrefix.
	 */
	private final static String EXTRA_PREFIX = "com.ixlerel.dev14664.app669053.PlaylistManager.";

	private final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";


	/**
	 * A maximum age of 0 turns off the staleness check in loadPlaylist, because that check only
	 * runs when maxAgeMillis > 0; a file of any age then loads.
	 */
	static Intent getLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586613152_a535c9d3db_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);

		return intent;
	}

	// Mutable fields.
	// Object fields.
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistBuilder playlistBuilder;
	/**
	 * Mirrors the value saved by saveStatus; sendError and the not-loaded broadcast read it, so
	 * setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;


	public Audioplayer_1586613152_a535c9d3db_PlaylistManager() {
		super("Audioplayer_1586613152_a535c9d3db_PlaylistManager");
	}

	/**
	 * loadedPlaylist is static, so it outlives each service instance and holds the playlist that
	 * ACTION_SAVE and ACTION_EXPAND work on.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not marked cancelled on destroy, so the file write is left to
		// finish; loads and other work on playlistFile are cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null &&
				(playlistFile.isLoading() || playlistFile.isSaving())) {
				playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
			}
		}

		if (playlistBuilder != null &&
			(playlistBuilder.isPreparing() || playlistBuilder.isBuilding())) {
			playlistBuilder.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// Cancel runs here, before the intent joins the worker queue, because onHandleIntent
			// would only reach it after the current job has finished. The flag, the file state and
			// builder.cancel() let the running job notice that it should stop.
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

		// The cancel intent is still passed on and queued; onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		/* Called on a background worker thread, handling the incoming intent sent to startService().
		Perform any long-running work here. */
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is missing, the maximum age is one day.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				// A null or empty filename skips the load and reports ERROR_LOADING with a null
				// filename extra.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation is checked after loading returns, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist was read. An earlier cancel stays in
					// effect because the cancelled flag is never cleared.
					if (cancelled ||
						(playlistFile != null &&
						playlistFile.isCancelled()) ||
						(playlistBuilder != null &&
						playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(filename, null);

						return;
					}

					if (playlist != null) {
						if (playlist != null) {
							// Inform registered broadcast receivers about the freshly loaded playlist.

							final Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting so receivers can fetch the playlist
							// through getLoadedPlaylist; the broadcast carries only its id and
							// filename.
							loadedPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(loadedIntent);
						}

						return;
					}

					// Playlist not found, unreadable or stale.
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is what loadPlaylist set: STALE, NOT_FOUND or ERROR_LOADING.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(notLoadedIntent);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
				}
			} else
			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on the last loaded or expanded playlist; with none, it reports
				// ERROR_EXPANDING and no id.
				final Playlist sourcePlaylist = loadedPlaylist;

				if (sourcePlaylist != null) {
					final String playlistId = sourcePlaylist.id;

					// Resource ids default to 0 when the extra is missing, and that value reaches
					// getStringArray unchanged.
					final int filesResourceId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResourceId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResourceId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving even when the save flag is true.
					final boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, sourcePlaylist.id);
						return;
					} else
					if (sourcePlaylist != null) {
						Resources resources = getResources();

						if (resources != null) {
							playlistBuilder = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.name);

							if (playlistBuilder != null) {
								final String[] files = resources.getStringArray(filesResourceId);
								final String[] titles = resources.getStringArray(titlesResourceId);
								final String[] descriptions = resources.getStringArray(descriptionsResourceId);
								final String[] trackTypes = resources.getStringArray(trackTypesResourceId);

								// Copy the properties of the source playlist to the builder.
								playlistBuilder.description = sourcePlaylist.description;
								playlistBuilder.category = sourcePlaylist.category;
								playlistBuilder.version = sourcePlaylist.version;
								playlistBuilder.language = sourcePlaylist.language;

								expandedPlaylist = playlistBuilder
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}

					// Cancellation during addTracks or build is detected here, after the builder
					// returns.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, playlistId);

						return;
					}

					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before the broadcast goes out and before
						// loadedPlaylist is replaced.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							// Inform registered broadcast receivers about the expanded playlist.

							final Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(expandedIntent);
						}

						if (saveAfterExpanding) {
							// Saving runs on this same worker thread, so it finishes before the
							// next queued intent is handled.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				}
			} else
			if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever loadedPlaylist holds; if it is null or the filename is missing,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else
			if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;

		playlistFile = new Playlist.PlaylistFile();

		if (playlistFile != null) {
			try {
				// The time is taken before the load, so the age does not include the time spent
				// reading. For example, with a one-day limit of 86,400,000 ms, a file stamped two
				// days earlier gives an age of 172,800,000 ms and is marked STALE. A timestamp in
				// the future gives a negative age and is also STALE.
				final long nowMillis = System.currentTimeMillis();

				playlistFile.load(this, filename);

				// If the file was cancelled, status stays LOADING and the result stays null;
				// onHandleIntent then reports the cancellation.
				if (!playlistFile.isCancelled()) {
					if (!playlistFile.hasFailed()) {
						final long ageMillis = (nowMillis - playlistFile.timestampMillis);

						if (maxAgeMillis > 0 &&
							(ageMillis < 0 || ageMillis > maxAgeMillis)) {
							setStatus(PlaylistStatus.STALE);
						} else {
							result = playlistFile.toPlaylist(this);
							setStatus(PlaylistStatus.FRESH);

							AudioService.onPlaylistLoaded(result);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException so that a missing file is told apart from a read
				// error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Any failure here, a null playlist, a null or empty filename or an IOException during the
		// write, ends at ERROR_SAVING with an error broadcast.
		boolean success = (playlist != null &&
			filename != null && !"".equals(filename));

		if (success) {
			setStatus(PlaylistStatus.SAVING);

			playlistFile = new Playlist.PlaylistFile(playlist);

			if (playlistFile == null) {
				return;
			}

			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				sendPlaylistSaved(filename);

				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(filename, null);
	}

	/**
	 * Updates the field and the persisted copy together, so the instance and getStatus agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager",
								MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor preferencesEditor = prefs.edit();

			if (preferencesEditor != null) {
				preferencesEditor.putString(key, status.name());

				// commit writes synchronously, so getStatus called right after sees the new value.
				preferencesEditor.commit();
			}
		}
	}

	/**
	 * Reads the persisted status so callers without a service instance can query state. It returns
	 * UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager",
			MODE_PRIVATE);

		if (prefs != null &&
			prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * These checks reflect only the last persisted status and may lag behind a job that has just
	 * started or finished.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaved(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.SAVED);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING);
	}

	private void sendPlaylistSaved(String filename) {
		final Intent intent = new Intent();

		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status extra carries the reason; the filename and playlist id are added only when known,
	 * so receivers must handle either one being missing.
	 */
	private void sendError(String filename, String playlistId) {
		// Create and send a broadcast with a reason for the error to registered receivers.
		final Intent intent = new Intent();

		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Exposes the prefix so receivers can match the action strings, which are private here.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}

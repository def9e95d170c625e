/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time: LOAD reads a
 * playlist file, EXPAND adds tracks from string-array resources to the current playlist, and SAVE
 * writes the current playlist to a file. Each job records its progress through setStatus, which
 * updates the volatile field and a SharedPreferences entry so other components can poll it through
 * the static getStatus helpers. Outcomes go out as local broadcasts carrying filename, playlist id
 * or status name. The static currentPlaylist is written by LOAD and EXPAND and read by EXPAND and
 * SAVE. CANCEL is acted on in onStartCommand, on the main thread, so it can reach a job still
 * running on the worker thread.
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

public class Audioplayer_1586611981_aff75d055a_PlaylistManager extends IntentService {
	/**
	 * Holds the most recent status, which error and not-loaded broadcasts copy. It is volatile
	 * because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent; LOAD checks it after loading and EXPAND checks it before
	 * building.
	 */
	private volatile boolean cancelled;
	/**
	 * Points at the file currently being loaded or saved, so that CANCEL and onDestroy can mark it
	 * cancelled while the worker thread is still using it.
	 */
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistBuilder playlistBuilder;
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so the playlist outlives this service instance and getCurrentPlaylist still returns
	 * it after the service stops.
	 */
	private static Playlist currentPlaylist;

	static void setCurrentPlaylist(Playlist playlist) {
		 currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	
	public Audioplayer_1586611981_aff75d055a_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audioplayer_1586611981_aff75d055a_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any handler runs, because every result path sends through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only loading or saving outside the SAVING status
		// is cancelled. A running builder is cancelled in either case.
		if (status != PlaylistStatus.SAVING) {
		if (playlistFile != null &&
				(playlistFile.isLoading() || playlistFile.isSaving()))
				playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
		}
		if (playlistBuilder != null &&
				(playlistBuilder.isPreparing() || playlistBuilder.isBuilding()))
			playlistBuilder.cancel();
		super.onDestroy();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			// CANCEL is handled here rather than in onHandleIntent because queued intents run one
			// after another, so a CANCEL queued behind a running LOAD would be seen only after the
			// load finished.
			if (("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
					.concat("PlaylistManager").concat(".action.CANCEL")).equals(action)) {
				cancelled = true;
					if (playlistFile != null)
						playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
					if (playlistBuilder != null)
						playlistBuilder.cancel();
						stopSelf();
			}
		}

		// The CANCEL intent is still queued by super; onHandleIntent later matches it and does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
					.concat("PlaylistManager").concat(".action.LOAD")).equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.ixlerel.dev14664.app669053".concat(".")
						.concat("PlaylistManager")
						.concat(".extra.FILENAME"));
				final long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev14664.app669053".concat(".")
						.concat("PlaylistManager")
						.concat(".extra.MAX_AGE_MILLISECS"), DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;
				// A missing or empty filename fails before any file object is created, so
				// ERROR_LOADING is broadcast with no filename.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,  null);
					return;
				} else
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Checked after loading, so a cancel that arrived mid-load wins over any result.
				if (cancelled || (playlistFile != null && playlistFile.isCancelled()) 
						|| (playlistBuilder != null && playlistBuilder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename,  null);
				} else if (playlist != null) {
					if (playlist != null) {
						Intent _intent = new Intent();
						_intent.setAction("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
								.concat("PlaylistManager").concat(".broadcast.PLAYLIST_LOADED"));
						_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast is sent, so receivers can read the new playlist
						// through getCurrentPlaylist.
						currentPlaylist = playlist;
						_intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
								.concat("PlaylistManager")
								.concat(".extra.FILENAME"), filename);
						_intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
								.concat("PlaylistManager")
								.concat(".extra.PLAYLIST_ID"), playlist.id);
						broadcaster.sendBroadcast(_intent);
					}
				} else {
					Intent _intent = new Intent();
					_intent.setAction("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
							.concat("PlaylistManager").concat(".broadcast.PLAYLIST_NOT_LOADED"));
					_intent.addCategory(Intent.CATEGORY_DEFAULT);
					_intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
							.concat("PlaylistManager")
							.concat(".extra.STATUS"), status.name());
					_intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
							.concat("PlaylistManager")
							.concat(".extra.FILENAME"), filename);
					broadcaster.sendBroadcast(_intent);
				}
			} else if (("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
					.concat("PlaylistManager").concat(".action.EXPAND")).equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND needs a current playlist; without one, control goes to the final else,
				// which reports ERROR_EXPANDING with no id.
				Playlist srcPlaylist = currentPlaylist;
				Playlist playlist = null;
				if (srcPlaylist != null) {
				final String id = srcPlaylist.id;
						
				final int filesResId = intent.getIntExtra("com.ixlerel.dev14664.app669053".concat(".")
						.concat("PlaylistManager")
						.concat(".extra.FILES_RES_ID"), 0);
				final int titlesResId = intent.getIntExtra("com.ixlerel.dev14664.app669053".concat(".")
						.concat("PlaylistManager")
						.concat(".extra.TITLES_RES_ID"), 0);
				final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev14664.app669053".concat(".")
						.concat("PlaylistManager")
						.concat(".extra.DESCRIPTIONS_RES_ID"), 0);
				final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev14664.app669053".concat(".")
						.concat("PlaylistManager")
						.concat(".extra.TRACK_TYPES_RES_ID"), 0);
				
				final String filename = intent.getStringExtra("com.ixlerel.dev14664.app669053".concat(".")
						.concat("PlaylistManager")
						.concat(".extra.FILENAME"));
				
				// A saved result needs both the flag and a non-empty name. A null filename still
				// passes this test, because "".equals(null) is false, and savePlaylist then
				// reports ERROR_SAVING.
				final boolean saveAfterExpanding = (!("".equals(filename))) 
						&& intent.getBooleanExtra("com.ixlerel.dev14664.app669053".concat(".")
								.concat("PlaylistManager")
								.concat(".extra.SAVE_AFTER_EXPANDING"), false);
				// A cancel that came before building started skips reading the resources
				// altogether.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,  id);
					return;
				} else if (srcPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// Kept in the field so that CANCEL or onDestroy can call cancel while
						// addTracks or build is running.
						playlistBuilder = new Playlist.PlaylistBuilder(srcPlaylist.id, srcPlaylist.name);
						if (playlistBuilder != null) {
							final String[] filesArray = resources.getStringArray(filesResId);
							final String[] titlesArray = resources.getStringArray(titlesResId);
							final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
							final String[] trackTypesArray = resources.getStringArray(trackTypesResId);
							playlistBuilder.url = srcPlaylist.url;
							playlistBuilder.title = srcPlaylist.title;
							playlistBuilder.description = srcPlaylist.description;
							playlistBuilder.type = srcPlaylist.type;
							// The four arrays come from the resource ids in the intent; the
							// builder also keeps the url, title, description and type copied from
							// the source playlist.
							playlist = playlistBuilder.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
						}
					}
				}
				// Checked after build, so a cancel that arrives mid-build reports
				// CANCELLED_EXPANDING even if build returned a playlist.
				if (playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,  id);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told about the expanded playlist before the broadcast goes
					// out and before any save.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						Intent _intent = new Intent();
						_intent.setAction("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
								.concat("PlaylistManager").concat(".broadcast.PLAYLIST_EXPANDED"));
						_intent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						_intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
								.concat("PlaylistManager")
								.concat(".extra.PLAYLIST_ID"), playlist.id);
						broadcaster.sendBroadcast(_intent);
					}
					
					// Saving runs on the same worker thread, so the status moves from EXPANDED to
					// SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) 
						savePlaylist(playlist, filename);					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,  id);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null,  null);
			}
			} else if (("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
					.concat("PlaylistManager").concat(".action.SAVE")).equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; if there is none, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.ixlerel.dev14664.app669053".concat(".")
						.concat("PlaylistManager")
						.concat(".extra.FILENAME"));
				savePlaylist(playlist, filename);
				
			} else if (("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
					.concat("PlaylistManager").concat(".action.CANCEL")).equals(action)) {
				// handled in onStartCommand
			}

		}
	}

	/**
	 * Returns a playlist only when the file loads and is fresh enough. Every other case returns
	 * null with the status set, except a cancelled load, which leaves LOADING for the caller's
	 * cancel check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistFile();
		if (playlistFile == null)
			return null;
		try {
			// The clock is read before the load, so the time spent reading the file does not add
			// to the computed age.
			final long timeLoadingStarted = System.currentTimeMillis();
			playlistFile.load(this, filename);
			if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
				if (playlistFile.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
			final long lastModifiedMillisecs = playlistFile.timestampMillis;
			final long fileAgeMillisecs = timeLoadingStarted - lastModifiedMillisecs;
			
			// Worked example: with a maxAge of 86,400,000 ms (one day) and a file modified 25
			// hours earlier, the age is 90,000,000 ms, which exceeds maxAge, so the file is STALE.
			// A negative age, meaning the timestamp is later than the start time, is also treated
			// as stale. A maxAge of 0 or below accepts any age.
			if (maxAgeMillisecs > 0 && (fileAgeMillisecs < 0
					|| fileAgeMillisecs > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
			} else {
				playlist = playlistFile.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
				
			}
		} catch (FileNotFoundException e) {
			// This catch must come before IOException because FileNotFoundException is a subclass,
			// and it gives a separate NOT_FOUND status.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Reports through broadcasts rather than a return value: PLAYLIST_SAVED on success, and an
	 * ERROR broadcast with ERROR_SAVING for a null playlist, a null or empty filename, or an
	 * IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		if (playlist == null || filename == null || "".equals(filename))
			error = true;
		else {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistFile(playlist);
			if (playlistFile == null)
				return;
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				error = true;
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	}

	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit writes synchronously, so a status read through getStatus from another component
		// reflects the change as soon as this returns.
		putStatus("STATUS", newStatus);
	}

	private void putStatus(String key, PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev14664.app669053".concat(".")
				.concat("Audioplayer_1586611981_aff75d055a").concat(".").concat("PlaylistManager"), MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, value.name());
				edit.commit();
			}
		}
	}

	
	/**
	 * Returns UNKNOWN if no status has been stored yet. The stored string is always written as an
	 * enum name by putStatus, so valueOf can map it back.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev14664.app669053".concat(".")
				.concat("Audioplayer_1586611981_aff75d055a").concat(".").concat("PlaylistManager"), MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// Lets callers find out whether a job that changes currentPlaylist is running, using only
		// a Context and the stored status.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
				.concat("PlaylistManager").concat(".action.LOAD"),
				null, context, Audioplayer_1586611981_aff75d055a_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
				.concat("PlaylistManager")
				.concat(".extra.FILENAME"), filename);
		intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
				.concat("PlaylistManager")
				.concat(".extra.MAX_AGE_MILLISECS"), 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent _intent = new Intent();
		_intent.setAction("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
				.concat("PlaylistManager").concat(".broadcast.PLAYLIST_SAVED"));
		_intent.addCategory(Intent.CATEGORY_DEFAULT);
		_intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
				.concat("PlaylistManager")
				.concat(".extra.FILENAME"), filename);
		broadcaster.sendBroadcast(_intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent _intent = new Intent();
		_intent.setAction("com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
				.concat("PlaylistManager").concat(".broadcast.ERROR"));
		_intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Copies the status field, so each caller calls setStatus before calling this method.
		// Filename and playlist id are added only when they are non-null.
		_intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
				.concat("PlaylistManager")
				.concat(".extra.STATUS"), status.name());
		
		if (filename != null) {
			_intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
					.concat("PlaylistManager")
					.concat(".extra.FILENAME"), filename);
		}
		if (playlistId != null)
			_intent.putExtra("com.ixlerel.dev14664.app669053".concat(".")
					.concat("PlaylistManager")
					.concat(".extra.PLAYLIST_ID"), playlistId);
		broadcaster.sendBroadcast(_intent);
	}

	public static String getActionPrefix() {
		// Actions and broadcasts are named as this prefix plus a suffix such as "action.LOAD".
		// Extras use a shorter prefix without the player segment, so they cannot be built from
		// this value.
		return "com.ixlerel.dev14664.app669053".concat(".").concat("Audioplayer_1586611981_aff75d055a").concat(".")
				.concat("PlaylistManager").concat(".");
	}
}

/*
 * Drives an audio playlist screen. It builds the playlist or loads it, binds to AudioService for
 * playback, and mirrors the service's state in a control bar (play/pause, seek bar, times, title)
 * and a RecyclerView list. Playback and playlist-manager events arrive as local broadcasts,
 * registered in onStart and unregistered in onStop. Button, menu and context-menu actions mostly
 * reach the services as intents through startService. Shuffle and repeat modes are stored in a
 * private preferences file and read back on each query, so the stored choice wins over the
 * playlist's own field. Sounds for ringtone, notification or alarm pass through write-settings and
 * storage permission checks before a service is started.
 */
package com.ixlerel.dev14664.app669053;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Serves as its own click, item-click and context listener, which is why updatePlaylistView passes
 * this three times to the PlaylistAdapter. Two pieces of state are shared by nearly every method:
 * the playlist and the bound AudioService. Many updates first ask isPlayingThisPlaylist, and a
 * service holding another screen's list is treated here as if no track were loaded.
 */
public class Audioplayer_1586613152_a535c9d3db extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextListener
{
    /**
     * Handles playback broadcasts from the audio service. Each event is dropped unless the service
     * holds a list that is the same as this screen's, so playback started from another screen
     * leaves these controls alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // The check comes before the action is examined, so position, text and error events
            // are also ignored while another list plays or while the service is unbound.
            if (!isPlayingThisPlaylist())
                return;

            if ("com.ixlerel.dev14664.app669053.broadcast.STATE_CHANGED".equals(action))
            {
                String stateStr = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.STATE");
                // Enum.valueOf throws if the extra is missing or names no PlaybackState constant,
                // so every STATE_CHANGED sender must supply a valid name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);

                switch (state)
                {
                // A new track is loading, so the title comes from the service, the pause button
                // shows, the blinking stops, and the seek bar and current time restart at zero
                // before any position event arrives.
                case Preparing:
                    if (audioService != null)
                    {
                        setTrackTitle(audioService.getCurrentTitle());
                    }
                    setPlayButtonState(true);
                    stopTitleBlinker();
                    if (seekBar != null)
                        seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                    break;

                // updateControls re-reads the duration and position and posts progressRunnable,
                // which moves the seek bar once per second while playing.
                case Playing:
                    updateControls();
                    setPlayButtonState(true);
                    stopTitleBlinker();
                    break;

                // The current time starts blinking and keeps toggling until a Preparing, Playing
                // or Stopped event calls stopTitleBlinker.
                case Paused:
                    setPlayButtonState(false);
                    startTitleBlinker();
                    break;

                // The title is blanked unless it already shows the no-track string. For example,
                // "Song A" becomes an empty title, while the no-track text stays as it is.
                case Stopped:
                    resetSeekBar();
                    setPlayButtonState(false);
                    stopTitleBlinker();
                    if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        setTrackTitle("");
                    break;

                default:
                    break;
                }

                // recyclerView was dereferenced in onCreate, so only the adapter needs a null
                // check. The list is redrawn after every state event so that rows can show the new
                // playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev14664.app669053.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // The position uses the same unit as getDuration, which sets the bar's maximum
                    // in updateControls. A missing extra reads as 0.
                    int position = intent.getIntExtra("com.ixlerel.dev14664.app669053.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                }
            }
            else if ("com.ixlerel.dev14664.app669053.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string. Once the service has
                // stopped, any other title is blanked instead of showing the broadcast text, which
                // matches the Stopped case above.
                if (text == null || text.length() == 0)
                    text = getString(R.string.no_track);
                else if (audioService != null &&
                        audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track)))
                {
                    text = "";
                }
                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev14664.app669053.broadcast.TRACK_CHANGED".equals(action))
            {

            }
            else if ("com.ixlerel.dev14664.app669053.broadcast.ERROR".equals(action))
            {
                // The error text replaces the title. A broadcast without a message leaves the
                // title unchanged.
                String message = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.ERROR_MESSAGE");
                if (message != null)
                    setTrackTitle(message);
            }
        }
    };

    /**
     * Reacts to the playlist manager's load, expand, save and error results. It is not gated by
     * isPlayingThisPlaylist, because these events concern this screen's own list and not the one
     * the service plays.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before playlist is replaced, so the comparison is made against the list
                // shown so far. An unbound service gives false, and a bound service with no list
                // gives true.
                boolean playingPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // The modes are read before the swap and written onto the new list, so the stored
                // choices override whatever the loaded list carried.
                Playlist.PlaylistMode mode = getShuffleMode();
                Playlist.RepeatMode repeat = getRepeatMode();
                // getLoadedPlaylist hands over the list the playlist manager produced. A null
                // result means nothing is waiting, and the broadcast then changes nothing.
                Playlist p = Audioplayer_1586613152_a535c9d3db_PlaylistManager.getLoadedPlaylist();

                if (p != null)
                {
                    playlist = p;
                    playlist.repeatMode = repeat;
                    playlist.mode = mode;

                    // mergeService moves the service's current index and playback state onto the
                    // new list, then hands that list to the service.
                    mergeService(playlist);

                    updatePlaylistView();
                    updateIndicators();
                    // A loaded list is written back through the manager. The expand path instead
                    // relies on the SAVE_AFTER_EXPANDING extra sent by expandPlaylist.
                    savePlaylist();

                    // If the service was on the old list or had none, it now follows the new
                    // object, so its next and previous steps walk the refreshed tracks.
                    if (playingPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateControls();

                    // updateControls does not restart the blinker, so a service paused on this
                    // list needs it started again here.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                    {
                        startTitleBlinker();
                    }
                }
            }
            else if ("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // When no saved list could be loaded, the list is rebuilt from resources. That
                // sends an expand request and starts the refresh animation.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Follows the loaded branch without the save and without updateControls. The
                // refresh animation stops even when no list was handed over.
                boolean playingPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.PlaylistMode mode = getShuffleMode();
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist p = Audioplayer_1586613152_a535c9d3db_PlaylistManager.getLoadedPlaylist();

                if (p != null)
                {
                    playlist = p;
                    playlist.repeatMode = repeat;
                    playlist.mode = mode;

                    mergeService(playlist);

                    updatePlaylistView();
                    updateIndicators();

                    if (playingPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {

            }
            else if ("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status extra is optional: a missing one skips the switch, while an unknown
                // name makes valueOf throw.
                String stateStr = intent.getStringExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.STATUS");
                PlaylistStatus state = stateStr != null ? PlaylistStatus.valueOf(stateStr) : null;

                if (state != null)
                {
                    switch (state)
                    {
                    // Only an expand failure has a visible effect, which is stopping the refresh
                    // spinner. The saving and loading cases end the switch without action.
                    case ERROR_EXPANDING:
                        stopRefreshAnimation();
                        // explicit walk through

                    case ERROR_SAVING:

                    case ERROR_LOADING:

                        break;

                    default:
                        break;
                    }
                }
            }
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    };

    public class SetRingtoneReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.ixlerel.dev14664.app669053.SetRingtoneService.RINGTONE_SET".equals(action))
            {

            }
            else if ("com.ixlerel.dev14664.app669053.SetRingtoneService.ERROR".equals(action))
            {

            }
        }
    };

    /**
     * Reconciles the cache service's per-URI records with the files on disk and with what the
     * audio service is playing, off the UI thread. It returns true when at least one record
     * changed, and onPostExecute then redraws the list.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * doInBackground and onPostExecute dereference this field without a null check, so it must
         * be assigned before execute.
         */
        Audioplayer_1586613152_a535c9d3db activity;

        @Override
        protected Object doInBackground(Object[] ops)
        {
            boolean result = false;

            // Work is done only when both a playlist and a cache service exist; otherwise the
            // result stays false.
            if (activity.playlist == null || activity.cacheService == null)
            {
                if (activity.playlist != null)
                {
                    AudioCacheService cacheService = activity.cacheService;
                }
            }
            else
            {
                // Both flags are read once per run, so a change in the network or cache setting
                // during the loop is not seen until the next run.
                boolean cacheEnabled = NetworkUtils.isCacheEnabled();
                boolean networkAvailable = NetworkUtils.isNetworkAvailable();
                AudioItem current;
                String uri;

                if (activity.audioService != null)
                {
                    // current is only meaningful when the service plays this list. Otherwise
                    // AudioItem.empty() is used, and isAlreadyPlaying is false anyway because of
                    // the isSamePlaylist term.
                    boolean isSamePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    current = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int listSize = activity.playlist.size();
                    boolean isAlreadyPlaying;

                    for (int i = 0; i < listSize; ++i)
                    {
                        // The check runs once per item, so cancelling the task in onStop stops it
                        // between items rather than in the middle of one.
                        if (isCancelled())
                            break;

                        AudioItem item = activity.playlist.getItem(i);

                        if (item == null)
                            continue;

                        uri = item.uri;
                        isAlreadyPlaying = isSamePlaylist && item.isSameTrack(current);

                        // Only items that already have a cache record are checked against disk and
                        // network. Others skip straight to the playing-status block below.
                        if (activity.cacheService.isFileAvailable(uri))
                        {
                            CacheItem info = activity.cacheService.getCacheItem(uri);

                            if (info.pinned)
                            {
                                // A pinned record is unpinned when its file is gone. Because
                                // cacheEnabled is part of the test, every pinned record is also
                                // unpinned while caching is off.
                                boolean fileExists = cacheEnabled &&
                                        activity.cacheService != null &&
                                        info.filePath != null &&
                                        info.filePath.length() > 0 &&
                                        new File(activity.cacheService.getFilePath(info.filePath)).exists();

                                if (!fileExists)
                                {
                                    activity.cacheService.setPinned(uri, false);
                                    result = true;
                                }
                            }
                            else if (info.status == CacheItem.CacheStatus.DOWNLOADED)
                            {
                                // A downloaded but unpinned record is pinned when its file exists
                                // and reset to NONE when it does not. Both outcomes count as a
                                // change.
                                boolean fileExists = cacheEnabled &&
                                        activity.cacheService != null &&
                                        info.filePath != null &&
                                        info.filePath.length() > 0 &&
                                        new File(activity.cacheService.getFilePath(info.filePath)).exists();

                                if (fileExists)
                                {
                                    activity.cacheService.setPinned(uri, true);
                                }
                                else
                                {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }

                                result = true;
                            }

                            // info was read before the updates above, so this is the status the
                            // record had at the start of this item.
                            CacheItem.CacheStatus cacheStatus = info.status;

                            // Queued downloads start only when the network is up. Live items and
                            // items that cannot be downloaded stay queued.
                            if (networkAvailable && cacheStatus == CacheItem.CacheStatus.QUEUED)
                            {
                                if (item.isDownloadable() && !item.kind.isLive())
                                    activity.cacheService.download(item.uri);
                            }
                            else if (cacheStatus == CacheItem.CacheStatus.PLAYING ||
                                    cacheStatus == CacheItem.CacheStatus.STREAMING)
                            {
                                // A record marked playing or streaming is set to STOPPED when the
                                // service is not playing that track, clearing a status left over
                                // from earlier playback.
                                if (!isAlreadyPlaying)
                                {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    result = true;
                                }
                            }
                        }
                        // This block sits outside the record check, so the track the service is
                        // playing gets STREAMING, PLAYING or PAUSED even if it had no cache
                        // record.
                        if (isAlreadyPlaying)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                }
                                else
                                {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                }
                                result = true;
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
                else
                {
                    // audio service is not connected
                    int listSize = activity.playlist.size();

                    // Without the audio service, only the pinned and downloaded checks run. The
                    // continue statements skip result = true for pinned records whose file still
                    // exists and for records that are neither pinned nor downloaded.
                    for (int i = 0; i < listSize; ++i)
                    {
                        if (isCancelled())
                            break;

                        AudioItem item = activity.playlist.getItem(i);

                        if (item == null)
                            continue;

                        uri = item.uri;

                        if (activity.cacheService.isFileAvailable(uri))
                        {
                            CacheItem info = activity.cacheService.getCacheItem(uri);

                            if (info.pinned)
                            {
                                boolean fileExists = cacheEnabled &&
                                        activity.cacheService != null &&
                                        info.filePath != null &&
                                        info.filePath.length() > 0 &&
                                        new File(activity.cacheService.getFilePath(info.filePath)).exists();

                                if (fileExists)
                                {
                                    continue;
                                }

                                activity.cacheService.setPinned(uri, false);
                            }
                            else if (info.status == CacheItem.CacheStatus.DOWNLOADED)
                            {
                                boolean fileExists = cacheEnabled &&
                                        activity.cacheService != null &&
                                        info.filePath != null &&
                                        info.filePath.length() > 0 &&
                                        new File(activity.cacheService.getFilePath(info.filePath)).exists();

                                if (fileExists)
                                {
                                    activity.cacheService.setPinned(uri, true);
                                }
                                else
                                {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                            }
                            else
                            {
                                continue;
                            }

                            // Reached only after a record was unpinned, pinned or reset to NONE.
                            result = true;
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object arg)
        {
            // doInBackground returns a boxed Boolean. A cancelled task or a run with no changes
            // leaves the list alone.
            boolean result = (Boolean)arg;

            if (!isCancelled() && result)
            {
                if (activity.recyclerView != null)
                {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled()
        {
        }
    }

    /**
     * -1 means not looked up yet; onCreate fills it in. The share actions use it for the app-name
     * fallback text.
     */
    int iconResId = -1;

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private LocalBroadcastManager broadcastManager;

    private CacheSyncTask cacheTask;

    /**
     * The sound kind (1 ringtone, 2 notification, 3 alarm) and the list position, carried across
     * the permission dialogs and the system settings screen. -1 in both means nothing is pending,
     * and every cancel path resets the two together.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionValue = -1;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Tool bar color
     */
    private int toolbarColor;

    private Toast toast = null;
    /**
     * Replaced in applyToolbarColors. Primary tints the main controls and texts and marks an
     * active shuffle or repeat mode, while accent tints those indicators when the mode is off.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;

    /**
     * serviceBound becomes true in onServiceConnected. bindingInProgress is set when bindService
     * is issued and cleared only in onStop, together with serviceBound. The pair keeps onStart
     * from binding twice.
     */
    private boolean serviceBound = false;
    private boolean bindingInProgress = false;
    /**
     * These flags gate the ringtone, notification, alarm and share entries, both when the context
     * menu is built and when an entry is handled. shareMenuVisible decides whether the toolbar
     * share action stays.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;

    /**
     * Read by the blinker runnable to pick the visibility for its next tick, then flipped.
     */
    private boolean titleVisible = false;
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * The index from the launching intent's AutoPlayTrack extra, or -1 for none.
     * onServiceConnected or updatePlaylistView consumes it, whichever can act first, and resets it
     * to -1.
     */
    private int autoPlayTrack = -1;

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1586613152_a535c9d3db_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Static, so one checker is shared by all instances of this screen.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void onUserLeaveHint()
    {

    }

    /**
     * Order matters here: inflate the controls, wire the buttons, set up the list, restore saved
     * state, then either ask the playlist manager for a list or build one from resources. Playback
     * state is not touched here; it arrives when the service connects after onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1586613152_a535c9d3db_activity_title);
        ViewStub viewStub = findViewById(R.id.music_controls);
        if (viewStub != null)
        {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with its own layout id instead of one given by the
            // stub.
            viewStub.setInflatedId(View.NO_ID);
            View vw = viewStub.inflate();

            if (vw == null)
                viewStub.setVisibility(View.GONE);
        }

        // The same fields are also filled lazily by setPlayButtonState, so either path may do the
        // first lookup.
        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton tmpButton = findViewById(R.id.prev);
        if (tmpButton != null)
            tmpButton.setOnClickListener(this);

        tmpButton = findViewById(R.id.next);
        if (tmpButton != null)
            tmpButton.setOnClickListener(this);

        tmpButton = findViewById(R.id.indicator_shuffle);
        if (tmpButton != null)
            tmpButton.setOnClickListener(this);

        tmpButton = findViewById(R.id.indicator_repeat);
        if (tmpButton != null)
            tmpButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler);
        // recyclerView is dereferenced without a check, so the layout must contain R.id.recycler.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean hadPendingInfo = false;

        if (iconResId == -1)
            iconResId = AppResources.getIconResId(this);

        // hadPendingInfo is true when the info dialog was open or a lookup was running at save
        // time. The load scheduled below then uses an age limit of 0.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            hadPendingInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                hadPendingInfo = true;
            }

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // setTrackTitle also stores the text back into statusText, so the restored title
            // survives a further save.
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent i = getIntent();
        if (i != null)
        {
            autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
        }

        // Only the intent's track index can request autoplay here; the generic pending flag starts
        // cleared on each creation.
        autoPlayPending = false;

        // While the manager is already loading or expanding, this screen only waits for its
        // broadcast. Otherwise it starts the work itself.
        if (!Audioplayer_1586613152_a535c9d3db_PlaylistManager.isLoadingOrExpanding(this))
        {
            // An expandable list is loaded from its saved file through the manager, and the
            // receiver falls back to expanding when that fails. A fixed list is built
            // synchronously from the resource arrays.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1586613152_a535c9d3db_track_types,
                    R.array.Audioplayer_1586613152_a535c9d3db_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
                // The age limit is 0 while track info was open or pending. Otherwise it is one
                // day.
                schedulePlaylistLoad(showingTrackInfo || hadPendingInfo ? 0 : DateUtils.DAY_IN_MILLIS);
            }
            else
            {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same storage name is used in expandPlaylist, so lists built on either path
                // share storage.
                builder.storageName = "Audioplayer_1586613152_a535c9d3db/playlist_4";

                builder = builder.withResources(this,
                        R.array.Audioplayer_1586613152_a535c9d3db_track_files,
                        R.array.Audioplayer_1586613152_a535c9d3db_track_titles,
                        R.array.Audioplayer_1586613152_a535c9d3db_track_descriptions,
                        R.array.Audioplayer_1586613152_a535c9d3db_track_types);


                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                // The modes come from getShuffleMode and getRepeatMode, so the stored preferences
                // apply to a freshly built list.
                builder.mode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClass = this.getClass().getName();

                playlist = builder.build();
                updatePlaylistView();
            }
        }
        else
        {
            // After recreation, both flags come from the saved bundle. Only a fresh start with the
            // manager busy recomputes them.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1586613152_a535c9d3db_track_types,
                        R.array.Audioplayer_1586613152_a535c9d3db_track_files);

                needRefreshAction = playlistExpandable;
            }

            // If the menu does not exist yet, this only sets startProgressWhenReady, and
            // onCreateOptionsMenu starts the spinner later.
            if (Audioplayer_1586613152_a535c9d3db_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.show(this, findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }

        // White is the signal for using the toolbar theme's own colors; see applyToolbarColors.
        applyToolbarColors(Color.WHITE);
    }

    private void applyToolbarColors(int primaryColor)
    {
        // Color.WHITE means the color is taken from the toolbar theme. If the theme attribute
        // resolves to 0, primaryColor keeps its previous value. The accent is derived from the
        // primary through the same theme and equals the primary when no theme resolves.
        if (primaryColor == Color.WHITE)
        {
            int resId = DisplayUtils.resolveAttrResId(this, R.attr.toolbar_theme);
            if (resId != 0)
            {
                Context themedContext = DisplayUtils.getThemedContext(this, resId);
                this.primaryColor = DisplayUtils.getPrimaryColor(themedContext);
            }
        }
        else
        {
            this.primaryColor = primaryColor;
        }
        this.accentColor = this.primaryColor;
        int resId = DisplayUtils.resolveAttrResId(this, R.attr.toolbar_theme);
        if (resId != 0)
        {
            Context themedContext = DisplayUtils.getThemedContext(this, resId);
            this.accentColor = DisplayUtils.getAccentColor(themedContext, this.primaryColor);
        }

        // Play, pause, previous, next and all three texts take the primary color. Only the shuffle
        // and repeat indicators take the accent, matching the colors updateShuffleIndicator and
        // updateRepeatIndicator use for modes that are off.
        ImageView img = findViewById(R.id.play);
        if (img != null)
            img.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);

        img = findViewById(R.id.pause);
        if (img != null)
            img.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);

        TextView txt = findViewById(R.id.track_title);
        if (txt != null)
            txt.setTextColor(this.primaryColor);

        txt = findViewById(R.id.time_current);
        if (txt != null)
            txt.setTextColor(this.primaryColor);

        img = findViewById(R.id.prev);
        if (img != null)
            img.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);

        img = findViewById(R.id.next);
        if (img != null)
            img.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);

        img = findViewById(R.id.indicator_shuffle);
        if (img != null)
            img.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

        img = findViewById(R.id.indicator_repeat);
        if (img != null)
            img.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

        txt = findViewById(R.id.time_total);
        if (txt != null)
            txt.setTextColor(this.primaryColor);
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int finalColor)
    {
        // The control bar's background follows the toolbar color unless that color is white.
        // Control tints are then recomputed from finalColor, where white again means the theme
        // colors.
        if (toolbarColor != Color.WHITE)
        {
            this.toolbarColor = toolbarColor;
            LinearLayout linearLayout = findViewById(R.id.music_controls);
            if (linearLayout != null)
                linearLayout.setBackgroundColor(this.toolbarColor);
        }
        applyToolbarColors(finalColor);
    }

    private static String getEventKey()
    {
        // Builds the key from the activity type: "Audio" in lower case plus "_event" gives
        // "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart()
    {
        // Runs on every start. The three receivers are registered only when their field is null,
        // and onStop nulls them, so a start after a stop registers them afresh without doubling
        // them.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // The bind happens only when neither bound nor already binding. updateControls below runs
        // before the connection arrives, so on a first start it shows the disabled, no-track
        // state.
        if (!serviceBound && !bindingInProgress)
        {
            bindingInProgress = true;
            Intent intent = new Intent("com.ixlerel.dev14664.app669053.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev14664.app669053.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app669053.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app669053.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app669053.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app669053.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev14664.app669053.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app669053.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev14664.app669053.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // updateControls reflects whatever is known now; onServiceConnected calls it again once
        // the service is bound.
        updateControls();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable lists are refreshed on return. EXPANDED status triggers a new expansion,
        // SAVED schedules a load with a one-day age limit, and any other status does nothing.
        if (playlistExpandable)
        {
            AdHelper.resume();

            PlaylistStatus status = Audioplayer_1586613152_a535c9d3db_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                schedulePlaylistLoad(DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves the scroll position, playback state and current track before the activity may be
        // destroyed.
        saveListState();
        retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        AdHelper.show(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable list that the manager does not report as saved is written before the
        // screen stops.
        if (playlistExpandable && !Audioplayer_1586613152_a535c9d3db_PlaylistManager.isSaved(this))
            savePlaylist();

        if (cacheTask != null)
        {
            // The cache task is cancelled and dropped; its per-item isCancelled checks end the
            // loop.
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound)
        {
            // After unbinding, audioService keeps its reference until onDestroy, but serviceBound
            // and bindingInProgress drop, so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

        if (audioReceiver != null)
        {
            // Receivers are nulled after unregistering so that onStart registers new ones.
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing the cached views makes the next use look them up again. Clearing seekBar also
        // ends progressRunnable's loop, because it only reposts while seekBar is non-null.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy()
    {
        // The running track-info task is cancelled before super.onDestroy, and the service
        // reference is dropped with it.
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    private boolean retainingConfig;

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Set while the activity hands over a non-configuration instance; onPause clears it.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * When true and no specific track is requested, track 0 plays once both the service and the
     * list are ready. onCreate starts it cleared.
     */
    private boolean autoPlayPending;

    @Override
    public void onSaveInstanceState(Bundle onSavedState)
    {
        // The keys match those read in onCreate. The dialog's scroll position is read from the
        // live view here, because the view does not keep it.
        super.onSaveInstanceState(onSavedState);

        if (pendingItem != null)
            onSavedState.putParcelable("GettingTrackInfo", pendingItem);

        onSavedState.putString("LastBad7Html", lastBadHtml);
        onSavedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                onSavedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        onSavedState.putString("TrackInfoTitle", trackTitle);
        onSavedState.putString("TrackInfoAlbum", trackAlbum);
        onSavedState.putString("TrackInfoArtist", trackArtist);
        onSavedState.putString("TrackInfoYear", trackYear);
        onSavedState.putString("TrackInfoShoutcast", trackShoutcast);
        onSavedState.putString("TrackInfoDescription", trackDescription);

        onSavedState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        onSavedState.putBoolean("NeedRefreshAction", needRefreshAction);

        onSavedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        onSavedState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Connection to AudioService.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        // Adopts the service's state once binding completes: refreshes the controls, restarts the
        // blinker for a paused list, reconciles which playlist object the screen and service
        // share, serves any pending autoplay, and repaints the mode indicators.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Each later use checks audioService for null; serviceBound is set to true either way.
            audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
            serviceBound = true;

            updateControls();

            // blink the time while paused
            if (audioService != null && isPlayingThisPlaylist())
            {
                if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                {
                    startTitleBlinker();
                }
            }

            if (playlist != null && audioService != null)
            {
                Playlist p = audioService.getPlaylist();

                // A service with no list or an empty one gets this screen's list without autoplay.
                // A service already holding a list that is the same as ours donates its object, so
                // screen and service then share one instance with the service's index and state,
                // and the adapter switches to it. A service on an unrelated list keeps that list.
                if (p == null || p.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                else if (playlist.isSameAs(p))
                {
                    playlist = p;

                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(p);
                }

                // Launch-intent autoplay is served here when the service connects after the list
                // exists; updatePlaylistView serves it when the list arrives later. Unlike that
                // path, this one plays without checking the service's current state.
                if (autoPlayTrack >= 0)
                {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            updateIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the bound flag drops. audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The shared cache file is selected first, so the following merge call with this
            // screen's own file name works against it.
            cacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDeleteLoad("Audioplayer_1586613152_a535c9d3db_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // The info loader is dropped together with the cache binding.
            infoLoader = null;
        }
    };

    // handler for title text blinker

    private TitleBlinker titleBlinker = new TitleBlinker(new Runnable()
    {
        // Each run applies titleVisible and then flips it, so consecutive runs alternate between
        // VISIBLE and INVISIBLE. Nothing happens until setCurrentTimeText has found the time view.
        // TitleBlinker decides how often this runs.
        @Override
        public void run()
        {
            if (timeCurrentView != null)
            {
                if (titleVisible)
                    timeCurrentView.setVisibility(View.VISIBLE);
                else
                    timeCurrentView.setVisibility(View.INVISIBLE);

                titleVisible = !titleVisible;
            }
        }
    });

    // periodic seek bar update

    private Runnable progressRunnable = new Runnable()
    {
        // Reposts itself every 1000 ms only while the service reports playing, so pausing,
        // stopping or onStop clearing seekBar ends the loop after at most one more run. A position
        // of -1 is passed to setProgress, which ProgressBar clamps to its minimum, and the time
        // then reads 0:00.
        @Override
        public void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int pos = audioService.getPosition();
                    if (pos != -1)
                    {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormat.format(pos));
                    }
                    else
                    {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };

    // interface

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Share is forced onto the toolbar when shareMenuVisible and removed otherwise. The
        // refresh item is kept only while needRefreshAction holds; a refresh started before the
        // menu existed starts its spinner here.
        MenuInflater inflater = getMenuInflater();
        MenuItem item;

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuVisible)
        {
            item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                startRefreshAnimation();
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Ticks the submenu entries that match the stored modes. SEQUENTIAL ticks shuffle-off and
        // any other mode ticks shuffle-on, while repeat modes map one to one with OFF as the
        // fallback.
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null)
            {
                Playlist.PlaylistMode mode = getShuffleMode();
                MenuItem modeItem = submenu.findItem(mode == Playlist.PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null)
                    modeItem.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null)
            {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;

                switch (mode)
                {
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;

                default:
                    break;
                }
                MenuItem modeItem = submenu.findItem(id);
                if (modeItem != null)
                    modeItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // result tells whether this method consumed the item. Cases that leave it false fall
        // through to super.
        boolean result = false;
        switch (item.getItemId())
        {
        case R.id.share:
            {
                String txt = "";

                // The share text is built in priority order: the service's current title plus its
                // URI when the item includes one, then this playlist's current item, and finally
                // the app name. For example, title "Song" with URI "u" becomes the listening_to
                // text for "Song", then a space and "u".
                if (audioService != null && audioService.hasTrack())
                {
                    String title = audioService.getCurrentTitle();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                        txt = getString(R.string.listening_to, title);
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null)
                    {
                        boolean bFile = item2.includeUri();
                        if (bFile)
                        {
                            if (txt.length() > 0)
                                txt += " ";
                            txt += item2.uri;
                        }
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    AudioItem item2 = playlist.getCurrentItem();

                    txt = buildNowPlayingText(item2);
                }

                if (txt.length() == 0)
                {
                    txt = getString(R.string.listening_to, AppResources.getAppName(this, iconResId));
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, txt);
                startActivity(share);
                result = true;
            }
            break;

        case R.id.refresh:
            {
                // The scroll position is saved before expanding, so updatePlaylistView can restore
                // it when the expanded list arrives.
                saveListState();
                expandPlaylist();
                result = true;

                getEventKey();
                getActivityTitleForAnalytics();
            }
            break;

        case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
            }
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;

        // The shuffle cases leave result false, so super.onOptionsItemSelected also sees these
        // items.
        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.PlaylistMode.SHUFFLE, null);
            break;

        case R.id.stop:
            {
                // Stop is sent as an intent to the service, not as a direct method call.
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                result = true;
            }
            break;

        default:
            break;
        }

        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public final void onItemClick(int position)
    {
        // Negative positions, which the adapter may report for a row no longer bound, are ignored.
        if (position < 0)
            return;

        playTrackAt(position);

        getEventKey();
        getActivityTitleForAnalytics();
    }

    /**
     * The playlist's index moves first, then the item is looked up through the adapter. When no
     * adapter or item exists, the method returns after moving the index without contacting the
     * service. Otherwise the service is given this list and a play intent carrying the index; it
     * is also bound with that intent if not yet bound.
     */
    private void playTrackAt(int position)
    {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = null;

        if (adapter != null)
            item = (AudioItem)adapter.getItem(position);

        if (item == null)
            return;

        if (audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev14664.app669053.extra.TRACK_INDEX", position);
            startService(intent);
            // Nulling the cached title view makes updateControls, through its trackTitleView ==
            // null test, take the new track's title from the service.
            trackTitleView = null;

            if (!serviceBound)
            {
                bindingInProgress = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
                updateControls();
        }
    }

    private boolean isPlayingThisPlaylist()
    {
        // Relies on isSameAs rather than identity, so a list loaded again from file still counts
        // as this screen's list while the service plays the earlier copy.
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());

    }

    private SharedPreferences getPrefs()
    {
        // Holds REPEAT_MODE and PLAYLIST_MODE. This file is separate from the activity-private
        // getPreferences file used for the list scroll state.
        return getSharedPreferences("com.ixlerel.dev14664.app669053.AudioActivity", Context.MODE_PRIVATE);
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String infoMessage)
    {
        // The mode is applied to the service, the local list and the indicator, then stored.
        // commit writes synchronously, so the next getRepeatMode call already sees it.
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.repeatMode = mode;

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (infoMessage != null && infoMessage.length() > 0)
            showToast(infoMessage);
    }

    private void setShuffleMode(Playlist.PlaylistMode mode, String infoMessage)
    {
        // Choosing SHUFFLE reorders the local list. Choosing SEQUENTIAL only sets the mode;
        // nothing is reordered here.
        if (playlist != null)
        {
            playlist.mode = mode;
            if (mode == Playlist.PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        Playlist p = null;

        if (audioService != null)
            p = audioService.getPlaylist();

        // The service's list also takes the mode. It is shuffled again only when there is no local
        // list or p.matches(playlist) is false; a matching list is left in its current order.
        if (p != null)
        {
            p.mode = mode;
            if (mode == Playlist.PlaylistMode.SHUFFLE)
            {
                if (playlist == null || !p.matches(playlist))
                    p.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (infoMessage != null && infoMessage.length() > 0)
            showToast(infoMessage);
    }

    /**
     * Gets the active repeat mode from preferences, or from actual play list object, or returns the default
     *
     * @return The active {@link Playlist.RepeatMode}
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        // loadRepeatMode returns OFF when the key is absent, so the playlist and service fallbacks
        // apply only when getPrefs returns null.
        Playlist.RepeatMode mode = loadRepeatMode();

        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }

        return mode;
    }

    /**
     * Gets the active {@link Playlist.PlaylistMode}
     *
     * @return The active play list mode
     */
    private Playlist.PlaylistMode getShuffleMode()
    {
        // Same rule as getRepeatMode: a missing key yields SEQUENTIAL, so the fallbacks apply only
        // without a preferences object.
        Playlist.PlaylistMode mode = loadShuffleMode();

        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.mode;
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = Playlist.PlaylistMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Retrieves the previously set repeat mode from the app preferences
     *
     * @return The {@link Playlist.RepeatMode}
     */
    private Playlist.RepeatMode loadRepeatMode()
    {
        // valueOf throws if the stored string names no RepeatMode constant.
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();

        if (prefs != null)
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));

        return mode;
    }

    /**
     * Retrieves the previously set playlist mode from the app preferences
     *
     * @return The {@link Playlist.PlaylistMode}
     */
    private Playlist.PlaylistMode loadShuffleMode()
    {
        // valueOf throws if the stored string names no PlaylistMode constant.
        Playlist.PlaylistMode mode = null;
        SharedPreferences prefs = getPrefs();

        if (prefs != null)
            mode = Playlist.PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.PlaylistMode.SEQUENTIAL.name()));

        return mode;
    }

    /**
     * Restores the saved position in the track list
     */
    private void restoreListIndex()
    {
        // Reads listIndex from the activity-private file that saveListState writes, defaulting to
        // the top row.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null)
        {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Persists the list position and player status when the user leaves the activity
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            // The first fully visible row is saved as the scroll anchor; -1, when no row is fully
            // visible, is stored as 0.
            int last = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (last == -1)
                last = 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", last);
                    if (playlist != null)
                    {
                        // The player state and current track are stored only when a playlist
                        // exists. The scroll index is stored either way.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The main content list object. It carries an adapter which gets the track data from the playlist.
     */
    protected RecyclerView recyclerView;

    /**
     * Created in onCreate. saveListState and restoreListIndex use it for the scroll position.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * The bound audio player service.
     */
    private AudioService audioService;

    /**
     * The bound audio cache service.
     */
    private AudioCacheService cacheService;

    private boolean cacheBound;
    /**
     * The main play list. It carries the all the track data including titles, descriptions, etc.
     */
    private Playlist playlist;

    private AudioCacheController infoLoader;

    /**
     * True when the track types and files say the list must be expanded by the manager. It decides
     * between loading and building in onCreate, refreshing in onRestart, and saving in onStop.
     */
    private boolean playlistExpandable;

    /**
     * refreshItem is null while the menu lacks the refresh action. startProgressWhenReady
     * remembers a spinner request made before the menu existed. needRefreshAction decides whether
     * the refresh action is kept.
     */
    private MenuItem refreshItem;
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;

    // playlist support

    private void expandPlaylist()
    {
        // An empty list carrying the storage name and current modes is handed to the manager
        // through its static slot before the service starts. Resource array ids and the playlist
        // file name travel as extras, and the result returns as PLAYLIST_EXPANDED.
        Intent intent = new Intent("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1586613152_a535c9d3db_PlaylistManager.class);


        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

        builder.storageName = "Audioplayer_1586613152_a535c9d3db/playlist_4";

        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.mode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = this.getClass().getName();

        Audioplayer_1586613152_a535c9d3db_PlaylistManager.setLoadedPlaylist(builder.build());

        intent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1586613152_a535c9d3db_track_files);
        intent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1586613152_a535c9d3db_track_titles);
        intent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1586613152_a535c9d3db_track_descriptions);
        intent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1586613152_a535c9d3db_track_types);
        intent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME", "Audioplayer_1586613152_a535c9d3db_playlist.json");
        intent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshAnimation();
    }

    private void updatePlaylistView()
    {
        // The adapter is created once and then only handed the new list, so the scroll position is
        // restored below instead of being lost.
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1586613152_a535c9d3db));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListIndex();

        // Autoplay waits until both a list and a bound service exist. onServiceConnected handles
        // the case where the service arrives second.
        if (playlist == null || audioService == null)
            return;

        if (autoPlayTrack >= 0)
        {
            boolean isSame = playlist.isSameAs(audioService.getPlaylist());

            // A requested track plays only while the service is preparing, or is paused on another
            // list. For example, with autoPlayTrack 3 and the service paused on another screen's
            // list, track 3 plays; if the service is playing, the request is dropped unplayed.
            if (audioService.isPreparing() ||
                    (audioService.isPaused() && !isSame))
            {
                playTrackAt(autoPlayTrack);
            }

            autoPlayTrack = -1;
            autoPlayPending = false;
        }
        else if (autoPlayPending)
        {
            boolean isSame = playlist.isSameAs(audioService.getPlaylist());

            if (audioService.isPreparing() ||
                    (audioService.isPaused() && !isSame))
            {
                playTrackAt(0);
            }

            autoPlayPending = false;
        }
    }

    private void setPlayButtonState(boolean bPlaying)
    {
        // The pause button shows only when playing and the service holds this list. With another
        // screen's list playing, this screen shows play.
        boolean b2 = bPlaying && isPlayingThisPlaylist();

        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (playButton != null)
        {
            if (b2)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (b2)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void updateControls()
    {
        // The seek bar is looked up again on each call, since onStop clears the field.
        seekBar = findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            // Controls are live only while the service plays this list; otherwise the else branch
            // resets them to the disabled, no-track state.
            if (audioService != null && isPlayingThisPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no title view has been cached,
                    // no status text exists, or the status shows the no-track string. That keeps a
                    // broadcast title or an error message from being overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getCurrentTitle());

                    // get initial position
                    int pos = audioService.getPosition();
                    if (pos != -1)
                    {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormat.format(pos));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTimeText(TimeFormat.format(duration));
                    }
                    else
                    {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // A new listener is installed on each call. Only user drags seek, and only while
                // the service plays this list; the time text follows the drag in either case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser)
                    {
                        if (fromUser)
                        {
                            if (audioService != null)
                            {
                                if (isPlayingThisPlaylist())
                                    audioService.seekTo(progress);

                                setCurrentTimeText(TimeFormat.format(progress));
                            }
                        }
                    }
                });

                setPlayButtonState(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayButtonState(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlinker();

                // A stale row highlight from an earlier list is cleared when this screen loses
                // playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    private void startRefreshAnimation()
    {
        // Without a menu item yet, the request is remembered in startProgressWhenReady, which
        // onCreateOptionsMenu honours.
        if (refreshItem != null)
        {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation()
    {
        if (refreshItem != null)
        {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        // Clearing the flag also cancels a deferred start, so a menu created later shows no
        // spinner.
        startProgressWhenReady = false;
    }

    private static boolean isCardMounted()
    {
        // Ringtone and sound actions need external storage mounted for writing; any other storage
        // state counts as unmounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return true;
        }
        return false;
    }

    private void schedulePlaylistLoad(long maxAge)
    {
        // maxAge is in milliseconds, as the extra's name says. The results are handled by the
        // receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches.
        Intent intent = new Intent("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1586613152_a535c9d3db_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME", "Audioplayer_1586613152_a535c9d3db_playlist.json");
        intent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    private void savePlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.action.SAVE", null, this, Audioplayer_1586613152_a535c9d3db_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev14664.app669053.PlaylistManager.extra.FILENAME", "Audioplayer_1586613152_a535c9d3db_playlist.json");
        // The list is placed in the manager's static slot before the service starts, so the save
        // request finds it there.
        Audioplayer_1586613152_a535c9d3db_PlaylistManager.setLoadedPlaylist(playlist);

        startService(intent);
    }

    /**
     * Track info shown in the info dialog, kept across configuration changes
     */
    String trackTitle;
    /**
     * Restored from the bundle in onCreate and written in onSaveInstanceState, so the info dialog
     * can be rebuilt after recreation.
     */
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    /**
     * Saved from the live scroll view and reapplied through a post in onPrepareDialog. New info
     * resets it to 0.
     */
    int trackInfoScrollY;

    /**
     * True while the info dialog is open. Its OK button and cancel clear it, and a true value at
     * save time makes onCreate reload with an age limit of 0.
     */
    boolean showingTrackInfo;

    void showTrackInfo(final AudioItem item, final TrackInfo info)
    {
        // Pending state is cleared at once, and the dialog work is posted to the handler. That
        // handler was created with the activity on the main thread, so removeDialog and showDialog
        // run there whichever thread calls this method.
        pendingTask = null;
        pendingItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // TrackInfo.empty() is compared by reference, so only that exact object counts
                    // as no info.
                    if (info != null && info != TrackInfo.empty())
                    {
                        String nl = System.getProperty("line.separator");

                        // With title "A" and description "B", the title becomes "A", two line
                        // separators, then "B". The stream statistics go into trackShoutcast, one
                        // per line.
                        if (info.getDescription().length() > 0)
                            trackTitle = item.title + nl + nl + info.getDescription();
                        else
                            trackTitle = item.title;

                        trackShoutcast = getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.totalListeners) + nl +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + nl +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + nl +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    else
                    {
                        trackTitle = item.title;
                        trackShoutcast = "";
                    }
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isTrackInfoChanged(item.uri);
                }
            });
        }
    }

    private boolean isTrackInfoChanged(String text)
    {
        // Returns true when the URI differs from lastBadHtml; a null URI returns false.
        // onPrepareDialog uses this to avoid repeating a stream lookup for the same URI.
        boolean result;

        if (text == null)
        {
            result = false;
        }
        else
        {
            result = !text.equals(lastBadHtml);
        }

        return result;
    }

    /**
     * The item whose track info is being loaded
     */
    AudioItem pendingItem;

    /**
     * The running track info task
     */
    TrackInfoTask pendingTask;

    /**
     * Volatile, so a write made on another thread is seen by the UI thread that reads it.
     */
    volatile String lastBadHtml;

    /**
     * Managed-dialog ids used with showDialog, removeDialog, onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    static final int DIALOG_TRACK_INFO = 2;

    /**
     * Created in onCreateDialog and kept for onPrepareDialog and onSaveInstanceState, which both
     * read from it.
     */
    private View trackInfoView;
    private Dialog trackInfoDialog;

    /**
     * The track-info helpers of this screen: the stream-info callback hears a stream server, the
     * metadata callback the tags of a file, the fallback shows what the list knows when the file
     * cannot be opened, and the failure tells that the lookup failed. A screen of the same family
     * gives its own.
     */
    Dialogs.Callback createStreamInfoCallback(AudioItem item)
    {
        // Each factory returns a new object bound to this activity and the given item, so every
        // lookup gets its own callback.
        return new Audioplayer_1586613152_a535c9d3db_StreamInfoCallback(this, item);
    }

    TrackInfoCallback createTrackMetadataCallback(AudioItem item)
    {
        return new Audioplayer_1586613152_a535c9d3db_TrackMetadataCallback(this, item);
    }

    Runnable createTrackInfoFallback(AudioItem item)
    {
        return new Audioplayer_1586613152_a535c9d3db_TrackInfoFallback(this, item);
    }

    Runnable createTrackInfoFailure()
    {
        return new Audioplayer_1586613152_a535c9d3db_TrackInfoFailure(this);
    }

    /**
     * The lookup has ended: nothing is pending any more, and the last track's info is gone.
     */
    void clearTrackInfoState()
    {
        // Fields become empty strings rather than null, so the prepare step hides every section
        // and shows the no-title text.
        pendingTask = null;
        pendingItem = null;
        trackTitle = trackArtist = trackAlbum = trackYear = trackShoutcast = trackDescription = "";
    }

    /**
     * New track info starts at the top of the dialog.
     */
    void updateTrackInfoState()
    {
        trackInfoScrollY = 0;
    }

    /**
     * Shows the track info fields in the dialog, once it exists.
     */
    void refreshTrackInfoViews()
    {
        // Reuses the DIALOG_TRACK_INFO branch of onPrepareDialog to refill the fields. It does
        // nothing before the dialog has been created.
        if (trackInfoDialog != null)
            onPrepareDialog(DIALOG_TRACK_INFO, trackInfoDialog);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The progress dialog and the info dialog are built once each. Content is filled in
        // onPrepareDialog, which runs on every show.
        Dialog result = null;

        switch (id)
        {
        case DIALOG_GETTING_TRACK_INFO:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);

                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling with a task running stops the task and clears the pending
                        // item. Without a task, the dialog closes without further action.
                        if (pendingTask != null)
                        {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
            }
            break;

        case DIALOG_TRACK_INFO:
            {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The inflated view is kept in a field, because both onPrepareDialog and
                // onSaveInstanceState read from it.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.audio_context_menu_track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Clearing the flag keeps the dialog from being reopened after
                            // recreation. The cancel listener below does the same for back or an
                            // outside tap.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            showingTrackInfo = false;
                        }
                    });
                trackInfoDialog = builder.create();
                result = trackInfoDialog;
            }
            break;

        default:
            {
                result = super.onCreateDialog(id);
            }
            break;
        }
        return result;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
        case DIALOG_GETTING_TRACK_INFO:
            {
                // The lookup is chosen by item kind. Live items get a stream task unless their URI
                // was the last failure. Assets open a file descriptor and get an asset task.
                // Anything else gets a URL task. Each task reports through the callbacks created
                // for this item.
                final AudioItem item = this.pendingItem;

                if (item != null)
                {
                    if (item.kind.isLive())
                    {
                        // After a failed stream lookup for URI u, lastBadHtml equals u, so asking
                        // again for u shows the list's title and description without another
                        // network attempt.
                        if (isTrackInfoChanged(item.uri))
                        {
                            this.pendingItem = item;
                            StreamInfoTask streamTask = new StreamInfoTask(createStreamInfoCallback(item), createTrackInfoFailure());
                            pendingTask = streamTask;
                            streamTask.execute(new String[] { item.uri });
                        }
                        else
                        {   // last attempt was unsuccessful, do not try again
                            showTrackInfo(item, TrackInfo.empty());
                        }
                    }
                    else
                    {
                        this.pendingItem = item;

                        if (item.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(createTrackMetadataCallback(item), createTrackInfoFailure());
                            pendingTask = assetTask;
                            try
                            {
                                String assetName = item.uri;
                                // The playlist's folder prefixes the asset name: folder "music"
                                // with URI "a.mp3" opens "music/a.mp3".
                                String folder = playlist.folder;
                                if (folder != null && !"".equals(folder))
                                    assetName = folder + '/' + assetName;

                                AssetFileDescriptor fdesc = getAssets().openFd(assetName);
                                assetTask.execute(new AssetFileDescriptor[] { fdesc });
                            }
                            catch (IOException e)
                            {
                                // When the asset cannot be opened, the pending state is dropped
                                // and the fallback is posted to show what the list knows.
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null)
                                {
                                    handler.post(createTrackInfoFallback(item));
                                }
                            }
                        }
                        else
                        {
                            UrlInfoTask urlTask = new UrlInfoTask(createTrackMetadataCallback(item), createTrackInfoFailure());
                            pendingTask = urlTask;
                            urlTask.execute(new String[] { item.uri });
                        }
                    }
                }
                else
                {
                    // With no pending item, as after a recreation that saved none, the progress
                    // dialog is removed in a post that runs after this prepare call returns.
                    if (handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
            }
            break;

        case DIALOG_TRACK_INFO:
            {
                // Each section (artist, album, year, stream status, description) appears only with
                // non-empty text; otherwise its heading, divider and text are hidden. A missing
                // title shows the track_has_no_title string.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView titleText = trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null)
                    {
                        if (trackTitle != null && trackTitle.length() > 0)
                            titleText.setText(trackTitle);
                        else
                            titleText.setText(getString(R.string.track_has_no_title));
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View divider = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (divider != null)
                            divider.setVisibility(View.VISIBLE);
                        if (text != null)
                        {
                            text.setText(trackArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (divider != null)
                            divider.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    divider = trackInfoView.findViewById(R.id.album_line);
                    text = trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (divider != null)
                            divider.setVisibility(View.VISIBLE);
                        if (text != null)
                        {
                            text.setText(trackAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (divider != null)
                            divider.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    text = trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (divider != null)
                            divider.setVisibility(View.VISIBLE);
                        if (text != null)
                        {
                            text.setText(trackYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (divider != null)
                            divider.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (divider != null)
                            divider.setVisibility(View.VISIBLE);
                        if (text != null)
                        {
                            text.setText(trackShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (divider != null)
                            divider.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    divider = trackInfoView.findViewById(R.id.description_line);
                    text = trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (divider != null)
                            divider.setVisibility(View.VISIBLE);
                        if (text != null)
                        {
                            text.setText(trackDescription);
                            text.setVisibility(View.VISIBLE);
                            // The scroll is restored in a post, so it runs after the new
                            // description text has been laid out.
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (divider != null)
                            divider.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position)
    {
        // Group ids encode the action and item ids encode the list position; onContextItemSelected
        // reads both back. An invalid index adds no entries, and the ringtone entry also needs
        // telephony.
        AudioItem item = null;

        if (playlist != null)
        {
            if (playlist.isValidIndex(position))
            {
                item = playlist.getItem(position);
                if (item != null)
                {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony())
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                if (notificationEnabled)
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                if (alarmEnabled)
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                if (shareEnabled)
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // The item id is the list position; -1 is passed to super unchanged.
        int position = menuItem.getItemId();

        if (position == -1)
            return super.onContextItemSelected(menuItem);

        switch (menuItem.getGroupId())
        {
        case 1:
            // When settings can be written, the flow goes straight to the storage check. Otherwise
            // it goes through the system write-settings screen first, and onActivityResult resumes
            // it.
            if (ringtoneEnabled)
            {
                if (canWriteSettings())
                    requestStoragePermission(1, position);
                else
                    requestWriteSettingsPermission(1, position);
            }
            break;

        case 2:
            if (notificationEnabled)
            {
                if (canWriteSettings())
                    requestStoragePermission(2, position);
                else
                    requestWriteSettingsPermission(2, position);
            }
            break;

        case 3:
            if (alarmEnabled)
            {
                if (canWriteSettings())
                    requestStoragePermission(3, position);
                else
                    requestWriteSettingsPermission(3, position);
            }
            break;

        case 4:
            if (shareEnabled)
            {
                String txt;

                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);

                    if (item2 != null)
                    {
                        // The text comes from the chosen item, not from the current track. An item
                        // with no title and no URI falls back to the app name.
                        txt = buildNowPlayingText(item2);

                        if (txt.length() == 0)
                        {
                            txt = getString(R.string.listening_to, AppResources.getAppName(this, iconResId));
                        }

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, txt);
                        startActivity(share);
                    }
                    else
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            break;

        case 6:
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    pendingItem = item;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            break;

        case 11:
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    if (item.isDownloadable() && !item.kind.isLive())
                    {
                        // Two PendingIntents are made: one that reloads the playlist file, and one
                        // that plays this position with that reload intent attached. Each gets its
                        // own request code from NotificationIds.nextId, and the play intent goes
                        // to the cache service, which receives it with the download.
                        int id = NotificationIds.nextId();
                        Playlist playlist2 = playlist;
                        String listTitle = item.title;

                        Intent startIntent, intent;

                        startIntent = new Intent("com.ixlerel.dev14664.app669053.audio.action.PLAY", null, this, AudioService.class);
                        startIntent.putExtra("com.ixlerel.dev14664.app669053.extra.TRACK_INDEX", position);
                        startIntent.putExtra("com.ixlerel.dev14664.app669053.extra.PLAYER_TYPE", 0);

                        if (playlist2 != null)
                            startIntent.putExtra("com.ixlerel.dev14664.app669053.extra.PLAYLIST_ID", playlist2.id);

                        startIntent.putExtra("com.ixlerel.dev14664.app669053.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1586613152_a535c9d3db_PlaylistManager.getActionPrefix());
                        if (listTitle != null && !listTitle.isEmpty())
                            startIntent.putExtra("com.ixlerel.dev14664.app669053.extra.TITLE", listTitle);

                        intent = Audioplayer_1586613152_a535c9d3db_PlaylistManager.getLoadIntent(this, "Audioplayer_1586613152_a535c9d3db_playlist.json");

                        PendingIntent pintent = PendingIntent.getService(this, NotificationIds.nextId(), intent, 0);
                        startIntent.putExtra("com.ixlerel.dev14664.app669053.extra.PLAYLIST_LOAD_INTENT", pintent);
                        pintent = PendingIntent.getService(this, id, startIntent, 0);

                        if (pintent != null)
                        {
                            // A bound cache service is called directly. Otherwise the download is
                            // requested by intent, with autoplay on and the play PendingIntent
                            // attached.
                            if (cacheService != null)
                                cacheService.startDownload(item.uri, false, true, pintent);
                            else
                            {
                                intent = new Intent("com.ixlerel.dev14664.app669053.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI", item.uri);
                                intent.putExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY_INTENT", pintent);
                                startService(intent);
                            }

                            getEventKey();
                            getActivityTitleForAnalytics();
                        }
                        else
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

        case 12:
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    if (item.isDownloadable() && !item.kind.isLive())
                    {
                        // Downloads without autoplay, through the bound service or, when unbound,
                        // through an intent.
                        if (cacheService != null)
                            cacheService.download(item.uri);
                        else
                        {
                            Intent intent = new Intent("com.ixlerel.dev14664.app669053.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI", item.uri);
                            intent.putExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
            }
            break;

        case 13:
            // Cancelling a download needs a bound cache service; without one, this entry does
            // nothing.
            if (playlist != null && cacheService != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                    cacheService.cancelDownload(item.uri);
            }
            break;

        case 14:
            playTrackAt(position);

            getEventKey();
            getActivityTitleForAnalytics();

            break;

        case 15:
            playTrackAt(position);

            getEventKey();
            getActivityTitleForAnalytics();
            break;

        case 16:
            if (audioService != null && playlist != null)
            {
                // Pause acts only when the service holds this list and the position is its active
                // item.
                boolean isActive = playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isActive(position);

                if (isActive)
                {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            break;

        case 17:
            if (audioService != null && playlist != null)
            {
                // Stop acts only when the service holds this list and the position is its active
                // item.
                boolean isActive = playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isActive(position);

                if (isActive)
                {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            break;

        case 18:
            if (audioService != null && playlist != null)
            {
                boolean isActive = playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isActive(position);
                boolean bUpdate = false;

                // For the active item, playback seeks to 0 and its saved progress is reset. For
                // any other item, only the saved progress is reset, which needs a bound cache
                // service. The rows are redrawn when either happened.
                if (isActive)
                {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    if (cacheService != null)
                        cacheService.setProgress(playlist.getFileName(position), 0);
                    bUpdate = true;
                }
                else if (cacheService != null)
                {
                    cacheService.setProgress(playlist.getFileName(position), 0);
                    bUpdate = true;
                }

                if (bUpdate)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            break;

        case 19:
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    // Deletes the cached file through the bound service, or by intent when
                    // unbound.
                    if (cacheService != null)
                        cacheService.deleteCachedFile(item.uri);
                    else
                    {
                        Intent intent = new Intent("com.ixlerel.dev14664.app669053.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI", item.uri);
                        startService(intent);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(menuItem);
        }
        // Every handled group reports the item as consumed, even when a null check meant nothing
        // happened.
        return true;
    }

    // Permissions handling

    private void requestStoragePermission(final int kind, final int position)
    {
        // The kind and position are stored first, so the dialog and onRequestPermissionsResult can
        // finish the request. The kind doubles as the permission request code. When permission is
        // already granted, the sound is set at once and the pending pair is cleared.
        pendingPermissionType = kind;
        pendingPermissionValue = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The request code is read from pendingPermissionType when the button
                            // is clicked, not from the kind argument.
                            ActivityCompat.requestPermissions(Audioplayer_1586613152_a535c9d3db.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionType);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingPermissionType = -1;
                            pendingPermissionValue = -1;
                            break;

                        default:
                            pendingPermissionType = -1;
                            pendingPermissionValue = -1;
                            break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionType = -1;
                        pendingPermissionValue = -1;
                    }
                });
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, kind);
            }
        }
        else
        {
            // setRingtone takes RingtoneManager's sound types, so kind 3 maps to TYPE_ALARM.
            switch (kind)
            {
            case 1:
                setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setRingtone(position, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
            }
            pendingPermissionType = -1;
            pendingPermissionValue = -1;
        }
    }

    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The same listener receives OK and Cancel, told apart by the which argument; the cancel
        // listener covers dismissal without a button.
        AlertDialog dialog = builder.setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create();

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Request codes 1, 2 and 3 are the sound kinds, and the position comes from the stored
        // pending value. For example, code 2 granted sets the notification sound for that
        // position. The pending pair is cleared after every result, including codes passed to
        // super.
        switch (requestCode)
        {
        case 1:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setRingtone(pendingPermissionValue, RingtoneManager.TYPE_RINGTONE);
            }
            break;

        case 2:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setRingtone(pendingPermissionValue, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;

        case 3:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setRingtone(pendingPermissionValue, RingtoneManager.TYPE_ALARM);
            }
            break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingPermissionType = -1;
        pendingPermissionValue = -1;
    }

    private void requestWriteSettingsPermission(int kind, int position)
    {
        // Request code 50 marks the system write-settings screen; onActivityResult continues from
        // there when it returns.
        pendingPermissionType = kind;
        pendingPermissionValue = position;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.ixlerel.dev14664.app669053"));
                    startActivityForResult(intent, 50);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    pendingPermissionType = -1;
                    pendingPermissionValue = -1;
                    break;

                default:
                    pendingPermissionType = -1;
                    pendingPermissionValue = -1;
                    break;
                }
            }
        },
        new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingPermissionType = -1;
                pendingPermissionValue = -1;
            }
        });
    }

    private boolean canWriteSettings()
    {
        // Below Android M the permission is granted at install, so only M and later ask the
        // system.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                Settings.System.canWrite(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50)
        {
            // If settings became writable and a request is pending, the flow continues to the
            // storage permission. Otherwise the pending request is dropped.
            if (canWriteSettings())
            {
                if (pendingPermissionType != -1 && pendingPermissionValue != -1)
                    requestStoragePermission(pendingPermissionType, pendingPermissionValue);
            }
            else
            {
                pendingPermissionType = -1;
                pendingPermissionValue = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager is treated as having telephony; only a phone type of NONE
            // returns false.
            return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Requires mounted external storage and a valid index. Live items are refused, and a ringtone
     * is refused on devices without telephony.
     */
    private void setRingtone(int position, int type)
    {
        // The item, the playlist folder and the type are sent to SetRingtoneService. Its results
        // would arrive on the ringtone receiver registered in onStart.
        if (isCardMounted())
        {
            AudioItem item = null;

            if (playlist != null)
            {
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);

                if (item != null)
                {
                    if (item.kind.isLive())
                    {   // live streams cannot be set as a ringtone
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                    {   // no telephony, so a ringtone can not be set
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev14664.app669053.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev14664.app669053.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev14664.app669053.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(int type)
    {
        // Maps a RingtoneManager type to the localized name used in the setRingtone error toasts.
        String result;

        switch (type)
        {
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;

        default:
            // Callers only pass these three types. Any other value throws.
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    private void showToast(String info)
    {
        // One Toast is created and reused; each call sets the new text on it and shows it again.
        // Empty text shows nothing.
        if (info != null && info.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(info);
                toast.show();
            }
        }
    }

    private ImageButton playButton;
    private ImageButton pauseButton;

    private void updateShuffleIndicator(Playlist.PlaylistMode mode)
    {
        // SHUFFLE keeps the current drawable and tints it with the primary color, marking the mode
        // as on. SEQUENTIAL and any other value reset the drawable and use the accent tint.
        ImageButton imageButton = findViewById(R.id.indicator_shuffle);
        if (imageButton != null)
        {
            switch (mode)
            {
            case SEQUENTIAL:
                imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

            case SHUFFLE:
                imageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;

            default:
                imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
        // ONE_TRACK switches to the repeat-one icon. ALL_TRACKS keeps the plain icon but tints it
        // primary. OFF and any other value use the plain icon with the accent tint.
        ImageView imageView = findViewById(R.id.indicator_repeat);

        if (imageView != null)
        {
            switch (mode)
            {
            case OFF:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

            case ONE_TRACK:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;

            case ALL_TRACKS:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(DisplayUtils.getAttrColor(this, R.attr.colorPrimary));
                imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;

            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    private void updateIndicators()
    {
        // Both modes are read through the preferences-first getters, so the indicators show the
        // stored choices.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    private void resetSeekBar()
    {
        // The seek bar may have been cleared by onStop, so it is looked up again before the reset.
        if (seekBar == null)
        {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    // the current time blinks while playback is paused
    private void startTitleBlinker()
    {
        // Started on a pause and stopped by the next Preparing, Playing or Stopped event.
        if (titleBlinker != null)
            titleBlinker.start();
    }

    private void stopTitleBlinker()
    {
        // Stopping needs the time view; visibility is restored so the time is not left hidden in
        // the middle of a blink.
        if (titleBlinker != null && timeCurrentView != null)
        {
            titleBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void mergeService(Playlist newPlaylist)
    {
        // Carries the service's position onto a new list. When the service's list is not equal to
        // the current one but is the same as the new one, the index comes from the service, or
        // from a search by item and then by URI. For example, if index 4 still points at the
        // current item, the new list's index becomes 4. A service on an unrelated list is left
        // alone. Otherwise the service receives the new list.
        if (audioService == null || newPlaylist == null)
            return;

        Playlist p = audioService.getPlaylist();

        if (p != null)
        {
            Playlist.initialize();
            if (!p.isEqual(playlist))
            {
                if (!p.isSameAs(newPlaylist))
                    return;

                int index = p.getCurrentIndex();
                // The service's own index is trusted only while it still points at the item the
                // service reports as current.
                if (index == -1 || !AudioItem.isSameItem(p.getItem(index), audioService.getCurrentItem()))
                {
                    AudioItem item = audioService.getCurrentItem();

                    if (item != null)
                    {
                        index = newPlaylist.indexOf(item);
                        if (index == -1)
                            index = newPlaylist.indexOfUri(item.uri);
                    }
                    else
                        index = -1;
                }
                // An index of -1, or one past the end of the new list, leaves the new list's
                // current index unchanged.
                if (newPlaylist.isValidIndex(index))
                    newPlaylist.setCurrentIndex(index);
            }

            // The playback state is copied whenever the service had a list, including when the
            // index step above was skipped.
            newPlaylist.playerState = audioService.getPlaybackState();
        }
        audioService.setPlaylist(newPlaylist);
        audioService.startIndex = 0;
    }

    /**
     * In orientation change or activity destroy situations, use the cached text
     */
    private String statusText;

    // control references - initialized lazily
    private TextView trackTitleView;
    /**
     * Looked up lazily, because they live inside the inflated stub. onStop and playTrackAt clear
     * some of them, and the next setter finds them again.
     */
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private SeekBar seekBar;

    private void setTotalTimeText(String text)
    {
        // Looked up on first use; a missing view makes the call a no-op.
        if (timeTotalView == null)
            timeTotalView = findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(text);
    }

    private void setCurrentTimeText(String text)
    {
        // This lookup also makes the blinker and stopTitleBlinker work, since both require
        // timeCurrentView.
        if (timeCurrentView == null)
            timeCurrentView = findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * Show the current track title and remember it as the status text
     *
     * @param text
     */
    private void setTrackTitle(String text)
    {
        // The text is recorded even when the view is missing, so it can be saved in the bundle and
        // shown again after recreation.
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    private String buildNowPlayingText(AudioItem item)
    {
        // With title "Song", album "LP", no artist and year "1999", the text is "Song (LP, 1999)",
        // followed by a space and the URI when includeUri holds. Without a title the URI alone is
        // used, and the URI is not appended a second time. An empty result returns "", and
        // anything else is wrapped in listening_to.
        String text = "";

        if (item != null)
        {
            text = item.title;
            if (text != null && text.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear)
                {
                    text += " (";
                    if (hasAlbum)
                    {
                        text += album;
                        if (hasArtist)
                            text += ", " + artist;
                        if (hasYear)
                            text += ", " + year;
                    }
                    else if (hasArtist)
                    {
                        text += artist;
                        if (hasYear)
                            text += ", " + year;
                    }
                    else if (hasYear)
                    {
                        text += year;
                    }

                    text += ")";
                }
                if (item.includeUri())
                {
                    if (text.length() > 0)
                        text += " ";
                    text += item.uri;
                }
            }
            else
            {
                text = item.uri;
                if (text == null || text.length() <= 0)
                    text = "";
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    @Override
    public void onClick(View view)
    {
        // The control bar buttons and the shuffle and repeat indicators all route here, told apart
        // by view id.
        if (view == null)
            return;

        int id = view.getId();

        if (id == R.id.play)
        {
            // Play hands this list to the service and starts the list's current index, or 0 when
            // there is no list.
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev14664.app669053.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev14664.app669053.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventKey();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.prev)
        {
            // When the service plays this list, the service steps back. Otherwise only the local
            // index moves and the rows are redrawn, without starting playback.
            if (isPlayingThisPlaylist())
                startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
            else if (playlist != null)
            {
                playlist.moveToPrevious();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.next)
        {
            // Like prev: the service advances when it plays this list. Otherwise the local list
            // advances with a MANUAL reason and only the rows update.
            if (isPlayingThisPlaylist())
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            else if (playlist != null)
            {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle) // toggle between the two modes
        {
            // Toggles between the two modes and shows a toast naming the new one.
            Playlist.PlaylistMode mode = getShuffleMode();
            String txt;

            if (mode == Playlist.PlaylistMode.SEQUENTIAL)
            {
                mode = Playlist.PlaylistMode.SHUFFLE;
                txt = getString(R.string.audio_shuffle_is_on);
            }
            else
            {
                mode = Playlist.PlaylistMode.SEQUENTIAL;
                txt = getString(R.string.audio_shuffle_is_off);
            }
            setShuffleMode(mode, txt);
        }
        else if (id == R.id.indicator_repeat) // cycle through all modes
        {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast at each step.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode)
            {
            case OFF:
                repeatMode = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                break;

            case ONE_TRACK:
                repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                break;

            case ALL_TRACKS:
                repeatMode = Playlist.RepeatMode.OFF;
                setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                break;

            default:
                break;
            }
        }
    }
}

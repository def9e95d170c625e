/*
 * Keeps an in-memory map of cached audio files, keyed by source URI, and persists it to named
 * cache files. Saving, loading and updating are handed to separate services, and downloads go to
 * FileDownloader. Commands arrive as start intents or as direct calls on the bound service. The
 * four inner receivers read those services' local broadcasts and update the map, the
 * pendingDownloads set, the activeDownloads counter and the foreground notification. They then
 * re-broadcast the results under AudioCache actions. The static cacheMaps registry links each
 * cache file name to its map, so a map survives switching files and can be merged into another.
 */
package com.ixlerel.dev14664.app669053;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as both a started and a bound service; the AudioCacheController methods act on whichever
 * map is currently in cacheMap.
 */
public class AudioCacheService extends Service implements AudioCacheController {

    /**
     * Name of the cache file whose map is active; it starts empty and changes only through
     * switchCache. It is the default target of SAVE_CACHE and LOAD_CACHE, and it is stamped on
     * download intents so replies can be routed back.
     */
    private String currentFileName = "";
    /**
     * File whose save is in flight, or empty when idle; startSaver refuses to start a second save
     * for the same name, and the saver receiver accepts replies only for this name.
     */
    private String savingFileName;
    /**
     * File whose load is in flight, or empty when idle; startLoader skips a name equal to it, and
     * loader replies other than merge-and-delete ones must match it.
     */
    private String loadingFileName;
    /**
     * A load to start once the running save reports back; the saver receiver starts it and clears
     * it, and startLoader or a LOADED reply for the same name also clears it.
     */
    private String pendingFileName = "";

    /**
     * Stamped on every status change and after every load; it is compared with savedTime by
     * isModified. Example: a change at 1000 and a save confirmed at 1200 mean the map is not
     * modified; another change at 1500 makes it modified again.
     */
    private long modifiedTime;
    /**
     * Set only when the saver confirms SAVED for savingFileName, so a cancelled or failed save
     * leaves the map counted as modified.
     */
    private long savedTime;

    /**
     * URIs whose download was started here or reported as DOWNLOADING and has not finished yet;
     * created lazily and reset to null once emptied.
     */
    private Set<String> pendingDownloads;
    /**
     * Counts foreground download notifications shown; each finished, cancelled or failed download
     * that is counted here lowers it, and it is clamped at 0.
     */
    private int activeDownloads;

    /**
     * Given to every map this service adopts; it turns the map's delete results into DELETED or
     * ERROR broadcasts carrying the key and the path.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
        @Override
        public final void onDelete(final String key, final String path, final boolean deleted) {
            // A failed delete is reported with the localized message built from the file path
            // rather than with an empty error.
            if (deleted)
                broadcastDeleted(key, path);
            else
                broadcastErrorFor(key, getString(R.string.unable_to_delete_file, path));
        }
    };
    /**
     * Built at construction with the default capacity, 1024; onCreate builds a fresh one only if
     * this is null or the shared EMPTY map.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(getDefaultCapacity(), deleteCallback);
    /**
     * Optional outside listener; it is called after the STATUS_CHANGE broadcast has been sent, and
     * only when it is non-null.
     */
    private AudioCacheController.StatusListener listener;
    /**
     * Process-wide registry from cache file name to map. It is shared by every instance and
     * outlives onDestroy. It is created on first registration as a ConcurrentHashMap, which
     * accepts no null keys or values.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    private AudioCacheUpdaterReceiver updaterReceiver;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Created in onCreate before any receiver is registered; every broadcast sent or received here
     * goes through it, so none of them leave the process.
     */
    LocalBroadcastManager localBroadcastManager;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Installed as the status listener of the active map. Every status change marks the map
     * modified, then broadcasts STATUS_CHANGE with the enum name and the key.
     */
    private AudioCacheController.StatusListener statusListener = new AudioCacheController.StatusListener() {
        @Override
        public final void onStatusChanged(final String key, final CacheItem.CacheStatus status) {
            modifiedTime = System.currentTimeMillis();

            final Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.ixlerel.dev14664.app669053.extra.STATUS", status.name());
            intent.putExtra("com.ixlerel.dev14664.app669053.extra.FILE", key);
            localBroadcastManager.sendBroadcast(intent);

            if (listener != null)
                listener.onStatusChanged(key, status);
        }
    };

    /**
     * Order matters: the broadcast manager must exist before the map listener fires or any
     * receiver is registered. The channel must exist before the first download notification is
     * built.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // From Android 8 on, notifications need a channel; the id "audio_cache" must match the one
        // used in createNotificationBuilder. The channel is low importance, hidden on the lock
        // screen, and has no badge, light or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The field initializer may already have built a map; it is replaced only when missing or
        // when it is the shared EMPTY instance.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY)
            cacheMap = new AudioCacheMap(getDefaultCapacity(), deleteCallback);
        // Without this listener, status changes would neither mark the map modified nor be
        // broadcast.
        cacheMap.statusListener = statusListener;

        final IntentFilter fileDownloaderFilter;

        // Each receiver is created and registered once per instance; the null checks keep a
        // receiver from being registered twice.
        if (downloaderReceiver == null) {
            fileDownloaderFilter = new IntentFilter("com.ixlerel.dev14664.app669053.FileDownloader.broadcast.DOWNLOADED");
            fileDownloaderFilter.addAction("com.ixlerel.dev14664.app669053.FileDownloader.broadcast.DOWNLOADING");
            fileDownloaderFilter.addAction("com.ixlerel.dev14664.app669053.FileDownloader.broadcast.PROGRESS");
            fileDownloaderFilter.addAction("com.ixlerel.dev14664.app669053.FileDownloader.broadcast.CANCELLED");
            fileDownloaderFilter.addAction("com.ixlerel.dev14664.app669053.FileDownloader.broadcast.ERROR");
            fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                localBroadcastManager.registerReceiver(downloaderReceiver, fileDownloaderFilter);
        }

        final IntentFilter saverFilter;

        if (saverReceiver == null) {
            saverFilter = new IntentFilter("com.ixlerel.dev14664.app669053.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.ixlerel.dev14664.app669053.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.ixlerel.dev14664.app669053.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, saverFilter);
                // Marks the saver as idle so the first save for any name can start.
                savingFileName = "";
            }
        }

        final IntentFilter loaderFilter;

        if (loaderReceiver == null) {
            loaderFilter = new IntentFilter("com.ixlerel.dev14664.app669053.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.ixlerel.dev14664.app669053.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.ixlerel.dev14664.app669053.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.ixlerel.dev14664.app669053.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, loaderFilter);
                // Marks the loader as idle so the first load for any name can start.
                loadingFileName = "";
            }
        }

        final IntentFilter updaterFilter;

        // This receiver handles results for downloads that belonged to a different cache file and
        // were handed to AudioCacheUpdater.
        if (updaterReceiver == null) {
            updaterFilter = new IntentFilter("com.ixlerel.dev14664.app669053.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.ixlerel.dev14664.app669053.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.ixlerel.dev14664.app669053.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, updaterFilter);
            }
        }
    }

    /**
     * Each start intent must carry an action, because intent and action are dereferenced without
     * null checks. START_NOT_STICKY means the system does not restart the service on its own after
     * killing it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent.getAction();
        if (action.equals("com.ixlerel.dev14664.app669053.AudioCache.action.START")) {
            // starting the service is all this action does
        } else if (action.equals("com.ixlerel.dev14664.app669053.AudioCache.action.SAVE_CACHE")) {
            // A missing or empty FILENAME falls back to currentFileName; if both are empty,
            // startSaver ignores the request.
            String fileName = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                if (currentFileName != null && currentFileName.length() > 0)
                    fileName = currentFileName;
            }
            // With ONLY_IF_CHANGED set, the save runs only when modifiedTime is later than
            // savedTime; without it, the save is forced.
            final boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev14664.app669053.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || isModified()) {
                saveCache(fileName);
            }
        } else if (action.equals("com.ixlerel.dev14664.app669053.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                if (currentFileName != null && currentFileName.length() > 0)
                    fileName = currentFileName;
            }
            // The fallback name is the same as for saving; startLoader drops empty names and names
            // that are already loading.
            startLoader(fileName);
        } else if (action.equals("com.ixlerel.dev14664.app669053.AudioCache.action.SET_ITEM")) {
            // ignored
        } else if (action.equals("com.ixlerel.dev14664.app669053.AudioCache.action.DOWNLOAD")) {
            // The autoplay PendingIntent is passed through to the downloader and fired when the
            // download completes.
            final String uri = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI");
            final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev14664.app669053.extra.OVERWRITE", false);
            final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY", false);
            final PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY_INTENT");
            startDownload(uri, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.ixlerel.dev14664.app669053.AudioCache.action.DELETE")) {
            final String uri = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI");
            // A URI that is not cached makes deleteCachedFile return false, and nothing is
            // broadcast.
            deleteCachedFile(uri);
        }
        return START_NOT_STICKY;
    }

    /**
     * Each call counts one active download. Repeated startForeground calls with the same id
     * replace the one notification, and progress updates reuse that id.
     */
    private void showDownloadNotification(final Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Saves only under currentFileName; with an empty current name, startSaver does nothing.
     */
    private void saveIfModified() {
        if (isModified()) {
            startSaver(currentFileName, cacheMap);
        }
    }

    private void saveCache(final String fileName) {
        startSaver(fileName, cacheMap);
    }

    /**
     * Skipped when the name or the map is missing, or when a save of that name is already running.
     * The map is registered under the name before the saver starts, because the intent carries
     * only the name.
     */
    private void startSaver(final String fileName, final AudioCacheMap saveCache) {
        if (fileName != null && fileName.length() > 0 && saveCache != null && !fileName.equals(savingFileName)) {
            final Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCacheMap(fileName, saveCache);
            intent.putExtra("com.ixlerel.dev14664.app669053.extra.FILENAME", fileName);
            savingFileName = fileName;
            // On Android 8 and later this starts AudioCacheSaver as a foreground service.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Package-private so the saver receiver can start a queued load. Starting a load for the
     * queued name consumes the queue entry.
     */
    final void startLoader(final String fileName) {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFileName)) {
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev14664.app669053.extra.FILENAME", fileName);
            loadingFileName = fileName;
            startService(intent);
            if (fileName.equals(pendingFileName))
                pendingFileName = "";
        }
    }

    /**
     * Stores a map under a non-empty name, or removes the entry when cache is null, since the
     * ConcurrentHashMap cannot hold null values.
     */
    public static void registerCacheMap(final String fileName, final AudioCacheMap cache) {
        if (fileName != null && fileName.length() > 0) {
            if (cacheMaps == null)
                cacheMaps = new ConcurrentHashMap<>();
            if (cacheMaps != null) {
                if (cache != null)
                    cacheMaps.put(fileName, cache);
                else
                    cacheMaps.remove(fileName);
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any registration, and for unknown names.
     */
    public static AudioCacheMap findCacheMap(final String fileName) {
        return fileName != null && fileName.length() > 0 && cacheMaps != null ? cacheMaps.get(fileName) : null;
    }

    /**
     * Asks AudioCacheLoader to load another cache file so that the loader receiver folds it into
     * the current map and deletes it. fileName must be non-null.
     */
    public final void mergeAndDeleteLoad(final String fileName) {
        if (fileName.length() == 0)
            return;
        boolean notFound = false;
        // The flag key is "notfound_" followed by the file name; for example, "a.cache" gives
        // "notfound_a.cache". The flag is written by markNotFound.
        final SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs != null)
            notFound = prefs.getBoolean("notfound_" + fileName, false);
        if (notFound)
            return;
        // Merging the current file into itself is never requested.
        if (fileName.equals(currentFileName))
            return;
        final Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev14664.app669053.extra.FILENAME", fileName);
        intent.putExtra("com.ixlerel.dev14664.app669053.extra.MERGE_AND_DELETE", true);
        startService(intent);
    }

    /**
     * Makes the map registered for fileName the active map. When none is registered, a fresh empty
     * map is registered and a load is started for it. When one is registered, it is adopted with
     * this service's callbacks and, if merge is set, it receives the entries of the outgoing map.
     */
    private void switchCache(final String fileName, final boolean merge) {
        AudioCacheMap nextCache = findCacheMap(fileName);
        if (nextCache == null) {
            cacheMap = new AudioCacheMap(getDefaultCapacity(), deleteCallback);
            cacheMap.statusListener = statusListener;
            registerCacheMap(fileName, cacheMap);
            // currentFileName is updated only after this call. The LOADED reply arrives later and
            // is accepted because by then the field holds this name.
            startLoader(fileName);
        } else {
            // The registered map may still carry callbacks from an earlier instance; rebinding
            // sends its events to this one.
            nextCache.deleteCallback = deleteCallback;
            nextCache.statusListener = statusListener;
            if (merge && cacheMap != null && nextCache != cacheMap) {
                // Entries of the outgoing map are merged into the adopted one; the check on
                // identity avoids merging a map into itself.
                nextCache.merge(cacheMap);
            }
            cacheMap = nextCache;
        }
        this.currentFileName = fileName;
    }

    /**
     * Switches the active cache file. An empty name or the current name does nothing. When no file
     * was current yet, the switch merges, so entries gathered before any file was chosen carry
     * over. Otherwise the old map is registered and saved under its own name first, then the
     * switch runs without merge. Example: with current "a", setCurrentFile("b") saves a's map as
     * "a", then adopts b's registered map or loads "b" into a fresh one.
     */
    public final void setCurrentFile(final String fileName) {
        if (fileName.length() == 0)
            return;
        if (cacheMap != null) {
            if (fileName.equals(currentFileName))
                return;
            if (currentFileName == null || currentFileName.length() == 0) {
                switchCache(fileName, true);
                return;
            }
            // Registering before saving lets a later switch back to this name find the map in
            // memory instead of reloading it.
            registerCacheMap(currentFileName, cacheMap);
            saveCache(currentFileName);
        }
        switchCache(fileName, false);
    }

    /**
     * True when a status change or a load happened after the last confirmed save.
     */
    private boolean isModified() {
        return (modifiedTime > savedTime);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new ServiceBinder is built on each bind and holds this service instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, rather than onBind, when a client binds
        // again.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * The ArraySet is created on first use; adding a key that is already present has no effect.
     */
    private void addPendingDownload(final String key) {
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<String>();
        pendingDownloads.add(key);
    }

    /**
     * Null-safe for both the set and the key; a null set means nothing is pending.
     */
    final boolean isPendingDownload(final String key) {
        return (pendingDownloads != null && (key != null && pendingDownloads.contains(key)));
    }

    /**
     * Plain download: no overwrite, no autoplay, no autoplay intent.
     */
    public final boolean download(final String key) {
        return startDownload(key, false, false, null);
    }

    /**
     * A single builder is created lazily and reused. Callers set the text and progress on it
     * before each build, so settings from an earlier build remain unless they are overwritten.
     */
    private NotificationCompat.Builder createNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Returns true when the key is already pending, already cached with its file present, or a
     * download was just started. Returns false when there is no map, the key is null or empty, or
     * no network is available.
     */
    public final boolean startDownload(final String key, final boolean overwrite, final boolean autoplay, final PendingIntent autoplayIntent) {
        if (isPendingDownload(key))
            return true;
        if (cacheMap != null && (key != null && key.length() > 0)) {
            // The cache shortcut applies only without overwrite and only if the file still exists
            // on disk; a cached entry whose file is gone is downloaded again.
            if (!overwrite && cacheMap.isCached(key)) {
                final String path = cacheMap.getFilePath(key);
                final File file = new File(path);
                if (file.exists()) {
                    // The status is set to READY even for an existing hit, so listeners receive a
                    // status change and the map is marked modified.
                    cacheMap.setStatus(key, CacheItem.CacheStatus.READY);
                    broadcastAlreadyInCache(key, path);
                    return true;
                }
            }

            if (NetworkUtils.isNetworkAvailable()) {
                final Notification notification = createNotificationBuilder()
                        .setContentText("")
                        .build();
                // The service goes foreground and the counter rises before the downloader is
                // started; each finished, cancelled or failed download counted later lowers the
                // counter again.
                showDownloadNotification(notification);
                cacheMap.setStatus(key, CacheItem.CacheStatus.QUEUED);
                // The cache directory is created if needed before the target path is handed to the
                // downloader.
                final File destination = new File(cacheMap.getDirectory());
                destination.mkdirs();
                // A fresh file name is assigned for the key, so getFilePath below returns the new
                // target path.
                final String tmpName = cacheMap.createFileName(key);
                cacheMap.setFileName(key, tmpName);
                final Intent downloaderIntent = new Intent(this, FileDownloader.class);
                downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI", key);
                downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.TO_PATH", cacheMap.getFilePath(key));
                // Only audio is requested, and text/html responses are listed as unacceptable, so
                // an HTML page at the URI is not saved as audio.
                downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.ACCEPT_HEADER", "audio/*");
                downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY", autoplay);
                // The current cache file name tags the download; replies carrying a different name
                // are treated as belonging to another cache file.
                downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.AUDIO_CACHE_FILENAME", currentFileName);
                downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null)
                    downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY_INTENT", autoplayIntent);
                downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.OVERWRITE", false);
                final ArrayList<String> skiplist = new ArrayList<>();
                skiplist.add("text/html");
                downloaderIntent.putStringArrayListExtra("com.ixlerel.dev14664.app669053.extra.UNACCEPTABLE_MIME_TYPES", skiplist);
                startService(downloaderIntent);
                // The key is marked pending after the download starts, so repeated calls return
                // early until the download ends.
                addPendingDownload(key);
                return true;
            }
        }
        return false;
    }

    /**
     * A cancel request is sent only while the key is QUEUED or DOWNLOADING. The result comes back
     * as a CANCELLED broadcast from the downloader.
     */
    public final void cancelDownload(final String key) {
        if (cacheMap == null || (key == null || key.length() == 0))
            return;
        final CacheItem.CacheStatus status = cacheMap.getStatus(key);
        if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
            final Intent downloaderIntent = new Intent("com.ixlerel.dev14664.app669053.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI", key);
            downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.TIMESTAMP", System.currentTimeMillis());
            downloaderIntent.putExtra("com.ixlerel.dev14664.app669053.extra.AUDIO_CACHE_FILENAME", currentFileName);
            startService(downloaderIntent);
        }
    }

    /**
     * Returns true whenever the URI is cached, even when its path is empty or its file is already
     * gone. The file is deleted in the background, and the result arrives through the listener. A
     * file that is already missing just has its flags reset, and nothing is broadcast.
     */
    public final boolean deleteCachedFile(final String url) {
        if (cacheMap == null || (url == null || url.length() == 0))
            return false;
        if (cacheMap.isCached(url)) {
            final String path = cacheMap.getFilePath(url);
            if (path != null && path.length() > 0) {
                final File file = new File(path);
                if (file.exists()) {
                    new FileDeleteTask(new FileDeleteTask.FileDeleteListener() {
                        @Override
                        public final void onDeleted(final boolean success) {
                            if (success) {
                                // After deletion the entry stays in the map but is no longer
                                // marked downloaded, and its status is READY.
                                cacheMap.setDownloaded(url, false);
                                cacheMap.setStatus(url, CacheItem.CacheStatus.READY);
                                broadcastDeleted(url, path);
                            } else
                                broadcastErrorFor(url, getString(R.string.unable_to_delete_file, path));
                        }
                    }).execute(path);
                } else {
                    cacheMap.setDownloaded(url, false);
                    cacheMap.setStatus(url, CacheItem.CacheStatus.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Each accessor below falls back to an empty string, an empty item or false once onDestroy has
     * released the map.
     */
    public final String getCacheDirectory() {
        return cacheMap != null ? cacheMap.getDirectory() : "";
    }

    public final CacheItem getCacheItem(final String key) {
        return cacheMap != null ? cacheMap.getItem(key) : CacheItem.empty();
    }

    public final boolean isFileAvailable(final String file) {
        return cacheMap != null && cacheMap.contains(file);
    }

    public final boolean isCached(final String key) {
        return cacheMap != null && cacheMap.isCached(key);
    }

    /**
     * Pinning is stored as the map's downloaded flag.
     */
    public final void setPinned(final String key, final boolean pinned) {
        if (cacheMap != null)
            cacheMap.setDownloaded(key, pinned);
    }

    public final void setProgress(final String key, final int progress) {
        if (cacheMap != null)
            cacheMap.setProgress(key, progress);
    }

    public final void setStatus(final String key, final CacheItem.CacheStatus status) {
        if (cacheMap != null)
            cacheMap.setStatus(key, status);
    }

    public final void setProgressAndStatus(final String key, final int progress, final CacheItem.CacheStatus status) {
        if (cacheMap != null)
            cacheMap.setProgressAndStatus(key, progress, status);
    }

    public final String getFilePath(final String key) {
        return cacheMap != null ? cacheMap.getFilePath(key) : "";
    }

    public final String getTempPath(final String key) {
        return cacheMap != null ? cacheMap.getTempPath(key) : "";
    }

    /**
     * The receivers are unregistered first, so no broadcast reaches a map that is being released.
     * The saver's reply to the final save is therefore not received here.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Starts a last save under currentFileName only if there are unsaved changes.
        saveIfModified();
        if (cacheMap != null) {
            // The map may still be held in the static registry; clearing its callbacks keeps it
            // from calling into this destroyed instance.
            cacheMap.statusListener = null;
            cacheMap.deleteCallback = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    /**
     * The outgoing AudioCache broadcasts below share one layout: the default category, plus either
     * the URI and path or the cache file name.
     */
    final void broadcastDownloaded(final String uri, final String path) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sent when a download request finds the file already cached on disk.
     */
    private void broadcastAlreadyInCache(final String uri, final String path) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Tells listeners that a cache file's map has been loaded or merged.
     */
    final void broadcastLoaded(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastCancelled(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastDeleted(final String uri, final String path) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends an error with an empty FILE extra and no message, used where no key or message is
     * available.
     */
    final void broadcastError() {
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FILE", "");
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Sends an error that carries a message and the URI it concerns.
     */
    final void broadcastErrorFor(final String uri, final String error) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.ixlerel.dev14664.app669053.extra.ERROR_MESSAGE", error);
        errorIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * The capacity of a new cache map.
     */
    static int getDefaultCapacity() {
        // Used by the field initializer, by onCreate and by switchCache whenever a fresh map is
        // built.
        return 1024;
    }

    /**
     * Records in private preferences that a cache file is gone or has been merged away, so
     * mergeAndDeleteLoad does not request it again.
     */
    private static void markNotFound(final Context context, final String fileName) {
        if (fileName == null || fileName.length() == 0)
            return;
        final SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putBoolean("notfound_" + fileName, true);
                // apply returns immediately while the write continues in the background; a read
                // right afterwards in this process still sees the new value.
                edit.apply(); // asynchronous, unlike commit
            }
        }
    }

    /**
     * A reply is handled when it is tagged with the current cache file, or when its URI is in the
     * current map. Routing it elsewhere depends on the AUDIO_CACHE_FILENAME tag set in
     * startDownload. The map is never null here, because onDestroy unregisters this receiver
     * before clearing it.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            final String ref = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.AUDIO_CACHE_FILENAME");
            // A null or different tag makes forMe false; such replies still update the current map
            // when their URI is present in it.
            final boolean forMe = ref != null && ref.equals(currentFileName);

            if ("com.ixlerel.dev14664.app669053.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String from_uri = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI");
                if (from_uri != null && from_uri.length() > 0) {
                    if (forMe || cacheMap.contains(from_uri)) {
                        final String to_path = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.TO_PATH");
                        cacheMap.setStatus(from_uri, CacheItem.CacheStatus.DOWNLOADING);
                        // Marking the key pending here also covers downloads started elsewhere, so
                        // a repeated startDownload for it returns early.
                        addPendingDownload(from_uri);

                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.DOWNLOADING");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI", from_uri);
                        broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.TO_PATH", to_path);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }

            if ("com.ixlerel.dev14664.app669053.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (forMe || cacheMap.contains(uri)) {
                        final String path = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.TO_PATH");
                        // The map entry is marked downloaded before the status changes, so status
                        // listeners see the final state.
                        cacheMap.setDownloaded(uri, true);
                        cacheMap.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);

                        final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY", false);
                        if (autoplay) {
                            // A cancelled PendingIntent throws CanceledException; in that case
                            // there is nothing to play, and the download result still stands.
                            final PendingIntent intentSender = intent.getParcelableExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY_INTENT");
                            if (intentSender != null) {
                                try {
                                    intentSender.send();
                                } catch (final PendingIntent.CanceledException e) {
                                    // the autoplay target is gone; nothing to start
                                }
                            }
                        }

                        // A reply tagged with the current file always lowers the counter. A reply
                        // for another file lowers it only if the key is pending here. Example: a
                        // download started under "a", and the user then switched to "b" whose map
                        // also has the key; it is still counted, because the key is in
                        // pendingDownloads.
                        boolean decrement = true;

                        if (!forMe) {
                            if (!isPendingDownload(uri))
                                decrement = false;
                        }

                        // An emptied set is dropped to null; addPendingDownload builds a new one
                        // on the next add.
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }

                        broadcastDownloaded(uri, path);

                        // When the last counted download ends, unsaved changes are saved and the
                        // foreground notification is removed.
                        if (decrement) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfModified();
                                stopForeground(true);
                            }
                        }
                    }
                    // A download tagged with another cache file is handed to AudioCacheUpdater
                    // with every original extra plus the file name, key and path. This happens
                    // whether or not the current map also holds the key, and the result comes back
                    // through AudioCacheUpdaterReceiver.
                    if (!forMe) {
                        // the download belongs to another cache file: let the updater record it there
                        final String path = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.TO_PATH");
                        if (ref != null && !ref.isEmpty() && uri != null && !uri.isEmpty() && path != null && !path.isEmpty()) {
                            final Intent updateIntent = new Intent("com.ixlerel.dev14664.app669053.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null)
                                updateIntent.putExtras(intent.getExtras());
                            updateIntent.putExtra("com.ixlerel.dev14664.app669053.extra.AUDIO_CACHE_FILENAME", ref);
                            updateIntent.putExtra("com.ixlerel.dev14664.app669053.extra.KEY", uri);
                            updateIntent.putExtra("com.ixlerel.dev14664.app669053.extra.PATH", path);

                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            }

            // Progress is shown only in the notification; no status or broadcast changes.
            if ("com.ixlerel.dev14664.app669053.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (forMe || cacheMap.contains(uri)) {
                        final long bytesRead = intent.getLongExtra("com.ixlerel.dev14664.app669053.extra.PROGRESS_BYTES", 0);
                        final long bytesTotal = intent.getLongExtra("com.ixlerel.dev14664.app669053.extra.TOTAL_BYTES", 0);
                        final String filePath = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.TO_PATH");
                        String fileName = "";
                        if (filePath != null) {
                            // The file name is the part after the last '/' or, failing that, the
                            // last '\'. For example, "/files/cache/x1.mp3" gives "x1.mp3"; a path
                            // with neither separator is used whole.
                            int index = filePath.lastIndexOf('/');
                            if (index < 0)
                                index = filePath.lastIndexOf('\\');
                            if (index >= 0)
                                fileName = filePath.substring(index + 1);
                            else
                                fileName = filePath;
                        }
                        // Byte counts are cast to int for the progress bar, so totals above
                        // 2147483647 bytes do not fit. A total of 0 gives a bar with maximum 0.
                        final Notification notification = createNotificationBuilder()
                                .setContentText(fileName)
                                .setProgress((int) bytesTotal, (int) bytesRead, false)
                                .build();
                        // Reusing the foreground id updates the existing notification in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            // Unlike the DOWNLOADED branch, a key is removed from pendingDownloads only when its
            // cancellation is counted.
            if ("com.ixlerel.dev14664.app669053.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (forMe || cacheMap.contains(uri)) {
                        // The status becomes CANCELLED even when the counter is left untouched.
                        cacheMap.setStatus(uri, CacheItem.CacheStatus.CANCELLED);

                        boolean decrement = true;

                        if (!forMe) {
                            if (!isPendingDownload(uri))
                                decrement = false;
                        }

                        if (decrement) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(uri);
                                if (pendingDownloads.isEmpty())
                                    pendingDownloads = null;
                            }

                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfModified();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            // The status becomes ERROR, and an error broadcast is always sent, with or without a
            // message.
            if ("com.ixlerel.dev14664.app669053.FileDownloader.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (forMe || cacheMap.contains(uri)) {
                        cacheMap.setStatus(uri, CacheItem.CacheStatus.ERROR);

                        // The downloader's message, when present, is forwarded in the FILE extra.
                        // Without one, broadcastError sends an empty FILE.
                        final String error = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.ERROR_MESSAGE");
                        if (error != null && error.length() > 0) {
                            final Intent errorIntent = new Intent();
                            errorIntent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FILE", error);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        } else
                            broadcastError();

                        boolean decrement = true;

                        if (!forMe) {
                            if (!isPendingDownload(uri))
                                decrement = false;
                        }

                        if (decrement) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(uri);
                                if (pendingDownloads.isEmpty())
                                    pendingDownloads = null;
                            }

                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfModified();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Save results are accepted only for the name in savingFileName. Each outcome clears
     * savingFileName, so that name can be saved again, and starts any load queued in
     * pendingFileName.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev14664.app669053.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    // Only a confirmed save resets isModified; cancelled or failed saves leave the
                    // changes counted as unsaved.
                    savedTime = System.currentTimeMillis();

                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev14664.app669053.AudioCache.broadcast.SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.ixlerel.dev14664.app669053.extra.FILENAME", fileName);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                    savingFileName = "";

                    // A load queued behind this save can start now that the save has finished.
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoader(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }

            if ("com.ixlerel.dev14664.app669053.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    // Listeners are told the save of this file was cancelled.
                    broadcastCancelled(fileName);
                    savingFileName = "";

                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoader(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }

            if ("com.ixlerel.dev14664.app669053.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    // A failed save produces a generic error, because the saver's reply here
                    // carries only the file name.
                    broadcastError();
                    savingFileName = "";

                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoader(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles loader replies for two kinds of request. Normal loads must match loadingFileName,
     * and a LOADED reply must also match currentFileName. Merge-and-delete loads come from
     * mergeAndDeleteLoad.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev14664.app669053.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    final boolean mergeAndDelete =
                            intent.getBooleanExtra("com.ixlerel.dev14664.app669053.extra.MERGE_AND_DELETE", false);
                    // The merge runs only when the loaded file is not the current one and a map is
                    // registered for it. Otherwise the reply is ignored, and nothing is broadcast.
                    if (mergeAndDelete) {
                        // fold the loaded cache into the current one, then drop the loaded file
                        boolean doAfterMerge = false;
                        if (fileName != null && fileName.length() > 0 && !fileName.equals(currentFileName)) {
                            AudioCacheMap nextCache = findCacheMap(fileName);
                            if (nextCache != null) {
                                if (nextCache != null) {
                                    nextCache.deleteCallback = deleteCallback;
                                    nextCache.statusListener = statusListener;
                                    // The current entries are merged into the loaded map, which
                                    // becomes the active map. It is re-registered under
                                    // currentFileName, so the loaded file's entries now belong to
                                    // the current file.
                                    if (nextCache != cacheMap && cacheMap != null) {
                                        nextCache.merge(cacheMap);
                                    }
                                    cacheMap = nextCache;
                                    registerCacheMap(currentFileName, cacheMap);
                                }
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory; the delete result is not used.
                                final File loadedFile = getFileStreamPath(fileName);
                                final String loadedPath = loadedFile.getAbsolutePath();
                                if (loadedFile.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.FileDeleteListener() {
                                        @Override
                                        public final void onDeleted(final boolean success) {
                                        }
                                    }).execute(loadedPath);
                                }

                                // Marking the file and removing its registry entry stop it from
                                // being merged again or found by switchCache.
                                markNotFound(AudioCacheService.this, fileName);
                                if (fileName != null && fileName.length() > 0 && cacheMaps != null)
                                    cacheMaps.remove(fileName);

                                doAfterMerge = true;
                            }
                        }
                        if (doAfterMerge) {
                            // Stamping modifiedTime makes the next save write the merged content
                            // under the current name.
                            modifiedTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    } else if (fileName.equals(currentFileName)) {
                        // Adopts the map registered for this file and merges the current entries
                        // into it. If no map is registered, the fresh map's startLoader call is
                        // skipped, because loadingFileName still holds this name until it is
                        // cleared below.
                        switchCache(fileName, true);

                        if (fileName.equals(pendingFileName))
                            pendingFileName = "";

                        // Marking the map modified after a load makes the next conditional save
                        // write it back.
                        modifiedTime = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        loadingFileName = "";
                    }
                }
            }

            // Only a cancelled load that matches the pending load name is reported and cleared.
            if ("com.ixlerel.dev14664.app669053.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            }

            if ("com.ixlerel.dev14664.app669053.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FILENAME");
                final boolean mergeAndDelete =
                        intent.getBooleanExtra("com.ixlerel.dev14664.app669053.extra.MERGE_AND_DELETE", false);
                // A missing merge source is only recorded, so mergeAndDeleteLoad will not request
                // it again; no error is broadcast.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, fileName);
                } else if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }

            if ("com.ixlerel.dev14664.app669053.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.FILENAME");
                final boolean mergeAndDelete =
                        intent.getBooleanExtra("com.ixlerel.dev14664.app669053.extra.MERGE_AND_DELETE", false);
                // Failures of merge-and-delete loads are ignored; only a failure of the pending
                // normal load is reported and clears loadingFileName.
                if (!mergeAndDelete && (fileName != null && fileName.equals(loadingFileName))) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater replies for downloads handed off to another cache file. A reply
     * changes the counter only when its key is pending here, so downloads that were already
     * counted are not counted twice.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev14664.app669053.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String key = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.KEY");
                if (key != null && key.length() > 0) {
                    final String path = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.PATH");

                    // The forwarded extras may ask for autoplay; the PendingIntent fires here,
                    // after the other cache file has been updated.
                    final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY", false);
                    if (autoplay) {
                        final PendingIntent intentSender = intent.getParcelableExtra("com.ixlerel.dev14664.app669053.extra.AUTOPLAY_INTENT");
                        if (intentSender != null) {
                            try {
                                intentSender.send();
                            } catch (final PendingIntent.CanceledException e) {
                                // the autoplay target is gone; nothing to start
                            }
                        }
                    }

                    // A pending key is treated as a finished download: removed from the set,
                    // broadcast as DOWNLOADED, and counted down.
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }

                        broadcastDownloaded(key, path);

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    } else {
                        // Keys not pending here are still broadcast as DOWNLOADED, but the counter
                        // stays as it is.
                        broadcastDownloaded(key, path);
                    }
                }
            }

            // A cancelled update only lowers the counter for a pending key; nothing is broadcast.
            if ("com.ixlerel.dev14664.app669053.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String key = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    }
                }
            }

            // A failed update is handled like a cancelled one: the count is adjusted for a pending
            // key, and no error is broadcast.
            if ("com.ixlerel.dev14664.app669053.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String key = intent.getStringExtra("com.ixlerel.dev14664.app669053.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}

/*
 * Marks one track as downloaded in a named cache file, on the IntentService's worker thread. The
 * map is looked up in AudioCacheService first, so a map held in memory is changed and saved rather
 * than overwritten from a stale file. Otherwise the file is loaded, or a fresh map is made when no
 * file exists. It runs in the foreground like AudioCacheSaver.
 */
package com.ixlerel.dev14664.app669053;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED records a finished download in a cache file other than the current one (the
 * map registered under that name, else the saved file, else a new map), saves it, and broadcasts
 * SAVED, CANCELLED (the downloaded file is gone) or ERROR with the intent's extras.
 */
public class AudioCacheUpdater extends IntentService {

    private static final String PREFIX = "com.ixlerel.dev14664.app669053.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.showForegroundNotification(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action is ignored and sends no broadcast.
        if (!(PREFIX + "AudioCacheUpdater.action.SET_DOWNLOADED").equals(intent.getAction()))
            return;
        String cacheFile = intent.getStringExtra(PREFIX + "extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(PREFIX + "extra.KEY");
        // The PATH extra is the downloaded file's full path. Only its name is stored, because
        // getFilePath joins names to the cache directory.
        File file = new File(intent.getStringExtra(PREFIX + "extra.PATH"));
        String outcome = "CANCELLED";
        // If the file is gone by the time this intent runs, the map is left untouched and
        // CANCELLED is sent.
        if (file.exists()) {
            try {
                AudioCacheMap map = AudioCacheService.findCacheMap(cacheFile);
                if (map == null) {
                    try {
                        map = AudioCacheMap.load(this, cacheFile);
                    } catch (FileNotFoundException e) {
                        // With no file yet, a new map with the default capacity is made, and the
                        // save below creates the file.
                        map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
                    }
                }
                // The file name and pinned flag are set before the status, so a listener hearing
                // DOWNLOADED finds the record complete.
                map.setFileName(key, file.getName());
                map.setDownloaded(key, true);
                map.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
                map.save(this, cacheFile);
                outcome = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
                outcome = "ERROR";
            }
        }
        // All of the request's extras are echoed, so the receiver gets back the cache file, key
        // and path.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + "AudioCacheUpdater.broadcast." + outcome)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent.getExtras()));
    }
}

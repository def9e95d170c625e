/*
 * Saves a registered cache map on the IntentService's worker thread and reports the outcome in a
 * local broadcast carrying the file name. This service and AudioCacheUpdater run in the
 * foreground, posting a notification as soon as they are created.
 */
package com.ixlerel.dev14664.app669053;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the cache map that AudioCacheService registered under a file name into that file, and
 * broadcasts SAVED, CANCELLED (no map is registered under the name) or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    private static final String PREFIX = "com.ixlerel.dev14664.app669053.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called in onCreate so the service is in the foreground before any intent is handled.
        showForegroundNotification(this);
    }

    /**
     * The saver and the updater are started as foreground services: they show a notification on
     * the cache's channel.
     */
    static void showForegroundNotification(Service service) {
        // startForeground needs an id and a notification; the title comes from the cache channel's
        // string resource, and the id from NotificationIds.nextId().
        service.startForeground(NotificationIds.nextId(), new NotificationCompat.Builder(service, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(service.getString(R.string.audio_manager_notification_channel)).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(PREFIX + "extra.FILENAME");
        // Only a map that AudioCacheService holds in memory is saved. When none is held under this
        // name, nothing is written and CANCELLED is sent.
        AudioCacheMap map = AudioCacheService.findCacheMap(fileName);
        String outcome = "CANCELLED";
        if (map != null) {
            try {
                map.save(this, fileName);
                outcome = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
                outcome = "ERROR";
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + "AudioCacheSaver.broadcast." + outcome)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(PREFIX + "extra.FILENAME", fileName));
    }
}

/*
 * Handles one request per intent on the IntentService worker thread, taking the track, its asset
 * folder and the sound type from extras named with PREFIX. From Android 10 (Q) the file is
 * inserted into MediaStore under RELATIVE_PATH and written through the content resolver. Earlier
 * versions write it to the public shared directory and register it by its DATA path. Any
 * IOException or RuntimeException is printed and reported as ERROR. Only receivers registered with
 * LocalBroadcastManager in this process get the result.
 */
package com.ixlerel.dev14664.app669053;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track (bundled or remote) the default ringtone, notification or alarm sound: registers
 * it with MediaStore in the matching shared folder, copies it there and sets it with
 * RingtoneManager, then broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Prefix of the extra keys and the broadcast actions, so the success action is PREFIX +
     * "RINGTONE_SET".
     */
    private static final String PREFIX = "com.ixlerel.dev14664.app669053.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // An absent type falls back to ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String outcome = "ERROR";
        try {
            // Alarm and notification types pick their own directory; any other value, ringtone
            // included, uses the ringtones directory.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            // Example: uri "a/b.ogg" gives the display name "b.ogg"; a uri without a slash is used
            // whole.
            String name = item.uri.substring(item.uri.lastIndexOf('/') + 1);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // Flags the sound for the requested type only and never as music.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri sound;
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = getContentResolver().openOutputStream(sound);
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                // Creates the public directory when it is missing.
                file.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                // The row is inserted before the file is written. A null result still lets the
                // copy run, but the outcome then stays ERROR.
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = new FileOutputStream(file);
            }
            // Bundled tracks are read from the assets under the folder extra, remote ones straight
            // from their URL.
            InputStream in = item.isAsset() ? getAssets().open(Playlist.assetPath(folder, item.uri)) : new URL(item.uri).openStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            } finally {
                // Both streams are closed even when the copy fails.
                out.close();
                in.close();
            }
            if (sound != null) {
                // Without permission to write system settings this throws SecurityException, which
                // is caught below, so the outcome stays ERROR.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                outcome = "RINGTONE_SET";
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // Sent on every path, so each request ends with exactly one RINGTONE_SET or ERROR
        // broadcast. The default category lets receivers whose filters name it match.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + outcome).addCategory(Intent.CATEGORY_DEFAULT));
    }
}

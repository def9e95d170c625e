/*
 * Runs on the IntentService's worker thread, one intent at a time. A missing file is reported as
 * FILE_NOT_FOUND, kept apart from other read or parse failures.
 */
package com.ixlerel.dev14664.app669053;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a saved cache map, registers it with AudioCacheService under its file name, and
 * broadcasts LOADED, FILE_NOT_FOUND or ERROR, echoing MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    private static final String PREFIX = "com.ixlerel.dev14664.app669053.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(PREFIX + "extra.FILENAME");
        String outcome;
        try {
            // The map is registered only when load succeeds; on either failure nothing is
            // registered.
            AudioCacheService.registerCacheMap(fileName, AudioCacheMap.load(this, fileName));
            outcome = "LOADED";
        } catch (FileNotFoundException e) {
            outcome = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            outcome = "ERROR";
        }
        // The outcome picks the broadcast action. The file name and the MERGE_AND_DELETE flag
        // (false when absent) go back as extras, so a receiver can match the reply to its request.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + "AudioCacheLoader.broadcast." + outcome)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(PREFIX + "extra.FILENAME", fileName)
                .putExtra(PREFIX + "extra.MERGE_AND_DELETE", intent.getBooleanExtra(PREFIX + "extra.MERGE_AND_DELETE", false)));
    }
}

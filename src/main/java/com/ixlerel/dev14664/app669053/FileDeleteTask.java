/*
 * Deletes the given paths on AsyncTask's background thread, then hands one combined result to the
 * listener on the main thread through onPostExecute.
 */
package com.ixlerel.dev14664.app669053;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and tells its listener whether all of them are gone.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface FileDeleteListener {
        void onDeleted(boolean success);
    }

    private final FileDeleteListener listener;

    public FileDeleteTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            File file = new File(path);
            // A path counts as done when delete succeeds or the file is already missing. &= never
            // short-circuits, so every path is tried even after a failure; no paths gives true.
            success &= file.delete() || !file.exists();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onDeleted(success);
    }
}

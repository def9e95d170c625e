/*
 * An IntentService that handles each queued intent on one worker thread by downloading a URI to a
 * file, reporting each stage through local broadcasts that carry the starting intent's extras.
 * onStartCommand runs on the main thread before an intent is queued, so a cancel can set the
 * volatile cancelled flags on the service and on the current ProgressListener while a download is
 * still running. The fields fromUri and timestamp describe the download in progress, so a cancel
 * can be matched to it. downloadFile holds a Wi-Fi lock for the transfer and passes a
 * ProgressListener to HttpDownloader, which receives the cancel flag from each onProgress call.
 */
package com.ixlerel.dev14664.app669053;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Written on the main thread and read on the worker thread, so it is volatile; it is reset at
     * the start of each download.
     */
    private volatile boolean cancelled;
    /**
     * Source URI and timestamp of the download being handled; onStartCommand compares cancel
     * requests against them.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    LocalBroadcastManager broadcastManager;
    /**
     * A new instance is created for each download; its own flag is set together with cancelled so
     * the running transfer sees the cancel.
     */
    volatile ProgressListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks any running transfer as cancelled when the service is torn down.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancels are handled here rather than in onHandleIntent, because a queued cancel would
        // only run after the download it targets had finished.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_CANCEL)) {
                    final String extraFromUri = intent.getStringExtra(EXTRA_FROM_URI);
                    final long extraTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                    boolean cancelOk = true;
                    // A cancel older than the current download is refused: with a download
                    // timestamp of 200, a cancel stamped 100 is ignored, while a cancel stamped 0
                    // skips this check.
                    if (extraTimestamp != 0 && timestamp != 0) {
                        if (extraTimestamp < timestamp) {
                            cancelOk = false;
                        }
                    }
                    // A null FROM_URI cancels whatever is running; otherwise the URI must be
                    // non-empty, equal the current fromUri and pass the timestamp check, so an
                    // empty string never cancels.
                    if (extraFromUri == null ||
                            (extraFromUri.length() > 0 && extraFromUri.equals(fromUri) && cancelOk)) {
                        cancelled = true;
                        if (progressListener != null) {
                            progressListener.cancelled = true;
                        }
                    }
                }
            }
        }
        // Every intent, cancels included, is still queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel has already acted in onStartCommand; the worker reports the stopped download.
        if (ACTION_CANCEL.equals(intent.getAction()))
            return;
        // Clears any cancel aimed at the previous download so it does not stop this one.
        cancelled = false;
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);

        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // When the extra is missing, an existing file is replaced.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (fromUri != null && toPath != null) {
            final File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // Cancellation is checked first, so a cancelled download sends only CANCELLED, even if
            // a file came back. A null file without a cancel follows an IOException, for which
            // downloadFile has already sent ERROR.
            if (cancelled) {
                broadcastCancelled(fromUri, intent);
            } else if (file != null) {
                broadcastDownloaded(fromUri, file.getAbsolutePath(), intent);
            }
        } else {
            // The error broadcast may carry a null FROM_URI when the URI itself was missing.
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    /**
     * Resolves the destination, then either returns an existing file untouched when overwrite is
     * false or downloads into it. It returns null after broadcasting ERROR for an IOException; the
     * IllegalArgumentException for an unguessable file name is not caught.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader,
                              Collection<String> unacceptableMimeTypes,
                              boolean overwrite,
                              Intent sourceIntent) {
        File file = null;
        WifiManager.WifiLock wifiLock = null;
        if (fromUri != null && toPath != null) {
            File toFile = new File(toPath);
            // A directory target gets a file name guessed from the URI, so a URI ending in
            // /report.pdf would be saved as report.pdf inside that directory.
            if (toFile.isDirectory()) {
                final String fileName = URLUtil.guessFileName(fromUri, null, null);
                if (fileName == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                toFile = new File(toFile, fileName);
            }
            // An existing file is reported as downloaded without any DOWNLOADING or PROGRESS
            // broadcast.
            if (!overwrite && toFile.exists()) {
                file = toFile;
            } else {
                try {
                    final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
                    if (wifiLock != null) {
                        // Without reference counting, the single release in the finally block
                        // frees the lock.
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }
                    final String destinationPath = toFile.getAbsolutePath();
                    broadcastDownloading(fromUri, destinationPath, sourceIntent);
                    // The listener gets a copy of the source intent, so its progress broadcasts
                    // carry the same extras.
                    progressListener = new ProgressListener(fromUri, new Intent(sourceIntent));
                    HttpDownloader.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, progressListener);
                    return toFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(fromUri, e.getMessage(), sourceIntent);
                } finally {
                    if (wifiLock != null) {
                        if (wifiLock.isHeld()) {
                            wifiLock.release();
                        }
                    }
                }
            }
        }
        return file;
    }

    final class ProgressListener implements HttpDownloader.Listener {
        private long totalBytes;
        private String fromUri;
        volatile boolean cancelled;
        private Intent sourceIntent;

        ProgressListener(String fromUri, Intent sourceIntent) {
            this.fromUri = fromUri;
            this.sourceIntent = sourceIntent;
        }

        /**
         * Returns the larger of 5% of the total and 2,097,152 bytes, so 100 MB gives 5 MB, while
         * 10 MB gives 524,288, which is raised to 2 MB; before setTotalBytes, a total of 0 also
         * gives 2 MB.
         */
        @Override
        public final int getBytesInterval() {
            // report every 5% of the total, but at most every 2 MB
            return Math.max((int) (0.05 * totalBytes), 1024 * 1024 * 2);
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        /**
         * Progress is broadcast only while not cancelled; returning true tells HttpDownloader the
         * download was cancelled.
         */
        @Override
        public final boolean onProgress(long bytes) {
            if (!cancelled) broadcastProgress(fromUri, bytes, totalBytes, sourceIntent);
            return cancelled;
        }
    }

    /**
     * Each broadcast helper first copies all source extras and then writes its own values, so the
     * event's FROM_URI and other fields replace same-named extras from the caller.
     */
    private void broadcastCancelled(final String fromUri, Intent sourceIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(final String fromUri, final String toPath, Intent sourceIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloaded(final String fromUri, final String toPath, Intent sourceIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String fromUri, String errorMessage, Intent sourceIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends both the bytes done and the total, so receivers can compute a fraction themselves.
     */
    private void broadcastProgress(final String fromUri, long bytesDone, long bytesTotal, Intent sourceIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) intent.putExtras(sourceIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, bytesDone);
        intent.putExtra(EXTRA_TOTAL_BYTES, bytesTotal);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Intents with this action only set cancel flags in onStartCommand; onHandleIntent returns at
     * once for them.
     */
    public static final String ACTION_CANCEL = "com.ixlerel.dev14664.app669053.FileDownloader.action.CANCEL";

    public static final String BROADCAST_ERROR = "com.ixlerel.dev14664.app669053.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev14664.app669053.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev14664.app669053.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev14664.app669053.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_PROGRESS = "com.ixlerel.dev14664.app669053.FileDownloader.broadcast.PROGRESS";

    public static final String EXTRA_FROM_URI = "com.ixlerel.dev14664.app669053.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev14664.app669053.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev14664.app669053.extra.ACCEPT_HEADER";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev14664.app669053.extra.OVERWRITE";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev14664.app669053.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev14664.app669053.extra.ERROR_MESSAGE";
    public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev14664.app669053.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev14664.app669053.extra.TOTAL_BYTES";

    /**
     * Compared in onStartCommand; 0 means absent and disables the age check.
     */
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev14664.app669053.extra.TIMESTAMP";

}

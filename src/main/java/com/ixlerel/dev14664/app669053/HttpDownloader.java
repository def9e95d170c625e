/*
 * Downloads one URL to a file in a single blocking call, so it belongs off the main thread. It
 * checks the status code and MIME type before creating or opening the file. It then copies in 8
 * KiB blocks and reports progress to the Listener, which can stop the copy. The connection is
 * disconnected on every path, exceptions included.
 */
package com.ixlerel.dev14664.app669053;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL into a file over HTTP.
 */
public final class HttpDownloader {

    /**
     * Told the size and the progress of a download; onProgress returns true to stop it.
     */
    public interface Listener {
        /**
         * Bytes between progress calls. Values below 1 count as 1, which gives a call after every
         * read.
         */
        int getBytesInterval();

        /**
         * Receives getContentLength(), which is -1 when the server sends no length.
         */
        void setTotalBytes(long totalBytes);

        boolean onProgress(long bytes);
    }

    private HttpDownloader() {
    }

    /**
     * Sends acceptHeader as Accept and refuses an answer whose MIME type is one of
     * unacceptableMimeTypes. Progress goes to the listener every getBytesInterval() bytes and at
     * the end; when the listener stops the download, the partial file is deleted.
     */
    public static void download(String fromUri, File toFile, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null)
                connection.setRequestProperty("Accept", acceptHeader);
            int code = connection.getResponseCode();
            // Any status but 200 fails here, before any file is created or opened.
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + code + " for " + fromUri);
            String type = connection.getContentType();
            // Example: "audio/mpeg; charset=x" becomes "audio/mpeg", matched in lower case. A
            // missing Content-Type gives an empty type.
            String mimeType = type != null ? type.split(";")[0].trim().toLowerCase() : "";
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType))
                throw new IOException("Refused " + mimeType + " from " + fromUri);

            listener.setTotalBytes(connection.getContentLength());
            // Read once per download, so changing the listener's interval mid-download has no
            // effect.
            long interval = Math.max(listener.getBytesInterval(), 1);
            File parent = toFile.getParentFile();
            // Creates missing folders. A path without a parent is used as it is.
            if (parent != null)
                parent.mkdirs();
            boolean stopped = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(toFile);
            try {
                byte[] buffer = new byte[8192];
                long done = 0, reported = 0;
                // stopped is checked before each read, so nothing more is read or written once the
                // listener asks to stop.
                for (int n; !stopped && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: an interval of 100000 bytes and 8192-byte reads first report at 13
                    // blocks (106496) and next at 26 blocks (212992). A 250000-byte body then gets
                    // a final call below.
                    if (done - reported >= interval) {
                        reported = done;
                        stopped = listener.onProgress(done);
                    }
                }
                // Sends the final count unless the last block already did, so a download that is
                // not stopped ends with one call for its full byte count.
                if (!stopped && done != reported)
                    stopped = listener.onProgress(done);
            } finally {
                out.close();
                in.close();
            }
            // Runs only after both streams are closed. Files from failed downloads that were not
            // stopped stay on disk.
            if (stopped)
                toFile.delete();
        } finally {
            connection.disconnect();
        }
    }
}

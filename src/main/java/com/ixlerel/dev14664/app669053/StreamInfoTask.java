/*
 * Fetches a Shoutcast server's /7.html status page on the AsyncTask worker thread, strips its
 * markup and parses the comma-separated fields into a TrackInfo. doInBackground leaves the stream
 * URL and an error code in fields. onPostExecute runs on the main thread and reads them: it either
 * hands the info to the Dialogs.Callback, or reports the URL and code and then runs the failure
 * hook kept by TrackInfoTask.
 */
package com.ixlerel.dev14664.app669053;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream's Shoutcast server for its status line, /7.html:
 * "current listeners,status,peak,max,unique,bitrate,song title".
 */
public class StreamInfoTask extends TrackInfoTask<String, TrackInfo> {

    /**
     * The server could not be reached or read.
     */
    public static final int ERROR_CONNECTION = -1;
    /**
     * The server's answer is no status line.
     */
    public static final int ERROR_RESPONSE = -3;

    private final Dialogs.Callback callback;
    private String url;
    private int error;

    public StreamInfoTask(Dialogs.Callback callback, Runnable failure) {
        super(failure);
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        // Kept for onPostExecute, which reports it together with the error code.
        url = urls[0];
        String page;
        try {
            // The leading slash replaces the whole path of the stream URL but keeps its scheme,
            // host and port, so a stream at /live on a server is asked for /7.html on that same
            // server.
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            // Shoutcast servers answer /7.html to browsers only
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reading stops at end of stream or once 65536 bytes are held; the size is checked
                // after a read, so the page can pass that by up to one 4096-byte buffer.
                for (int n; (n = in.read(buffer)) > 0 && bytes.size() < 65536; )
                    bytes.write(buffer, 0, n);
                page = bytes.toString("ISO-8859-1");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // HttpURLConnection throws from getInputStream for an HTTP error status such as 404
            // too, so those count as connection errors.
            error = ERROR_CONNECTION;
            return null;
        }
        // Limit 7 keeps commas inside the song title: <html><body>12,1,30,100,25,128,A,
        // B</body></html> becomes 12, 1, 30, 100, 25, 128 and the title "A, B".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        try {
            TrackInfo info = new TrackInfo();
            info.currentListeners = Integer.parseInt(fields[0].trim());
            info.online = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.totalListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
            info.songTitle = fields.length > 6 ? fields[6].trim() : "";
            return info;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            error = ERROR_RESPONSE;
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        if (info != null) {
            callback.onTrackInfo(info);
        } else {
            callback.onError(url, error);
            failure.run();
        }
    }
}

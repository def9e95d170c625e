/*
 * Index of downloaded tracks, keyed by track URI, where each key maps to a CacheItem holding a
 * file name, pinned flag, status and progress. Every write goes through item or put, which create
 * missing records and evict the oldest entries past capacity, deleting their files from the cache
 * directory. Reads return CacheItem.empty() for unknown keys instead of creating records. save and
 * load turn the whole map into one JSON object, keyed by URI, in the app's private files.
 */
package com.ixlerel.dev14664.app669053;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's index: one CacheItem per track URI, with the downloaded files in one
 * directory. Past its capacity the oldest record is dropped and its file deleted, which the
 * DeleteCallback hears of. Status changes go to the StatusListener. It is saved as JSON in the
 * app's files directory.
 */
public class AudioCacheMap {

    public interface DeleteCallback {
        void onDelete(String key, String path, boolean deleted);
    }

    /**
     * The map of a service that has none; it is never written to.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Volatile so the setters can read them without the map's lock; both may be null.
     */
    public volatile AudioCacheController.StatusListener statusListener;
    public volatile DeleteCallback deleteCallback;

    private final int capacity;
    /**
     * Kept in insertion order, not access order: re-putting a key keeps its place, so the first
     * entry is always the one put earliest.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

    public AudioCacheMap(int capacity, DeleteCallback deleteCallback) {
        this.capacity = capacity;
        this.deleteCallback = deleteCallback;
    }

    /**
     * Takes over the other map's records; they replace this map's records of the same tracks.
     */
    public void merge(AudioCacheMap other) {
        // Holds the other map's lock while iterating, and each put takes this map's lock, so both
        // maps are locked for each record copied.
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet())
                put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * A missing record is created through put, so writing to a new key can evict older records.
     */
    private synchronized CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            put(key, item);
        }
        return item;
    }

    private synchronized void put(String key, CacheItem item) {
        items.put(key, item);
        Iterator<Map.Entry<String, CacheItem>> eldest = items.entrySet().iterator();
        // With capacity 2 and keys a and b present, putting c makes the size 3, so a is removed
        // and, if it had a file, that file is deleted. With capacity 0, as in EMPTY, the record
        // just put is itself removed at once.
        while (items.size() > capacity && eldest.hasNext()) {
            Map.Entry<String, CacheItem> dropped = eldest.next();
            eldest.remove();
            // Records without a file name only leave the index. The callback hears only of file
            // deletions, with deleted false when File.delete failed.
            if (dropped.getValue().filePath != null) {
                File file = new File(getDirectory(), dropped.getValue().filePath);
                boolean deleted = file.delete();
                if (deleteCallback != null)
                    deleteCallback.onDelete(dropped.getKey(), file.getPath(), deleted);
            }
        }
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key gets the shared empty record rather than a new entry, so reading never
        // evicts anything.
        return item != null ? item : CacheItem.empty();
    }

    /**
     * The track's file is downloaded and kept.
     */
    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.pinned;
    }

    public synchronized CacheItem.CacheStatus getStatus(String key) {
        return getItem(key).status;
    }

    /**
     * Not synchronized: the record is updated under the lock inside item, and the listener is then
     * called outside the lock, on whatever thread set the status.
     */
    public void setStatus(String key, CacheItem.CacheStatus status) {
        item(key).status = status;
        // Copied once so that a concurrent clearing of the field cannot null it between the check
        // and the call.
        AudioCacheController.StatusListener listener = statusListener;
        if (listener != null)
            listener.onStatusChanged(key, status);
    }

    public void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public void setProgressAndStatus(String key, int progress, CacheItem.CacheStatus status) {
        // Progress is stored first, so a listener reacting to the status sees the matching
        // progress.
        setProgress(key, progress);
        setStatus(key, status);
    }

    public void setDownloaded(String key, boolean downloaded) {
        item(key).pinned = downloaded;
    }

    public void setFileName(String key, String fileName) {
        item(key).filePath = fileName;
    }

    /**
     * A file name for the track: a hash of its URI and the URI's last part.
     */
    public String createFileName(String key) {
        String last = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(key.hashCode()) + "_" + last;
    }

    public String getDirectory() {
        return new File(AppContext.get().getFilesDir(), "audio_cache").getPath();
    }

    /**
     * The path of a track's file, by its URI or by a file name of the cache.
     */
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        // A key with no record is treated as a file name itself; a record with no file name gives
        // null.
        String name = item != null ? item.filePath : key;
        return name != null ? new File(getDirectory(), name).getPath() : null;
    }

    /**
     * Where a file is written while it is being downloaded.
     */
    public String getTempPath(String key) {
        return getFilePath(key) + ".part";
    }

    public synchronized void save(Context context, String fileName) throws IOException {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                // Each record becomes {file, pinned, status, progress}, with the status stored by
                // enum name for load's valueOf. JSONObject.put with a null file name leaves the
                // field out, which load reads back as null through optString.
                json.put(entry.getKey(), new JSONObject().put("file", item.filePath).put("pinned", item.pinned)
                        .put("status", item.status.name()).put("progress", item.progress));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(json.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Reads a saved map; a missing file throws FileNotFoundException.
     */
    public static AudioCacheMap load(Context context, String fileName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = context.openFileInput(fileName);
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; the > 0 test also stops on a zero-byte
            // read.
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
        } finally {
            in.close();
        }
        // A loaded map starts with no status listener and no delete callback; the caller sets
        // them.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject record = json.getJSONObject(key);
                CacheItem item = new CacheItem();
                item.filePath = record.optString("file", null);
                item.pinned = record.getBoolean("pinned");
                item.status = CacheItem.CacheStatus.valueOf(record.getString("status"));
                item.progress = record.getInt("progress");
                // Records go straight into items, skipping eviction, so a file holding more
                // records than capacity loads whole and is trimmed at the next put.
                map.items.put(key, item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
        return map;
    }
}

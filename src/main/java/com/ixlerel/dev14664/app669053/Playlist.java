/*
 * Holds an ordered track list with a current index and moves through it in list or shuffled order,
 * following a repeat mode. PlaylistBuilder creates lists from resource or string arrays and
 * expands M3U entries read from assets or HTTP. PlaylistFile saves a list with its save time as
 * JSON in app-private storage and reads it back; its volatile state lets another thread cancel.
 * details() and setDetails() carry the descriptive strings between lists in DETAIL_KEYS order.
 */
package com.ixlerel.dev14664.app669053;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A list of tracks with the current track, the shuffle and repeat modes, and the details the
 * playlist managers copy from one list to the next.
 */
public class Playlist {

    public enum PlaylistMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum PlaylistSource { AUTOMATIC }

    /**
     * MANUAL is the user asking for the next track, COMPLETED the end of the current one.
     */
    public enum AdvanceReason { MANUAL, COMPLETED }

    /**
     * JSON keys for the descriptive fields. The order must match details() and setDetails() index
     * for index, because toJson and fromJson pair keys and values by position.
     */
    private static final String[] DETAIL_KEYS = { "name", "title", "url", "description", "type",
            "ownerId", "sortOrder", "author", "imageName", "version", "artwork", "copyright",
            "category", "language", "creator", "options", "ownerClass" };

    /**
     * Shared by all lists and created lazily by initialize().
     */
    private static Random random;

    public String id;
    public String name;
    public String title;
    public String url;
    public String description;
    public String type;
    public String ownerId;
    public String sortOrder;
    public String author;
    public String imageName;
    public String version;
    public String artwork;
    public String copyright;
    public String category;
    public String language;
    public String creator;
    public String options;
    public String ownerClass;
    /**
     * The asset folder of the bundled tracks.
     */
    public String folder;
    public PlaylistSource source;
    public PlaylistMode mode = PlaylistMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Saved and restored with the list. No other code here changes it.
     */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    public List<AudioItem> items = new ArrayList<AudioItem>();

    /**
     * -1 means no current track. getCurrentItem then returns null, and advance starts from the
     * first position of the walk.
     */
    private int currentIndex = -1;
    /**
     * The order SHUFFLE walks the tracks in; null until shuffle() makes one.
     */
    private int[] order;

    /**
     * Returns a new array each call, so callers may keep or change it without touching this list.
     */
    String[] details() {
        return new String[] { name, title, url, description, type, ownerId, sortOrder, author,
                imageName, version, artwork, copyright, category, language, creator, options,
                ownerClass };
    }

    /**
     * Needs at least 17 entries in details() order. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    void setDetails(String[] d) {
        name = d[0]; title = d[1]; url = d[2]; description = d[3]; type = d[4]; ownerId = d[5];
        sortOrder = d[6]; author = d[7]; imageName = d[8]; version = d[9]; artwork = d[10];
        copyright = d[11]; category = d[12]; language = d[13]; creator = d[14]; options = d[15];
        ownerClass = d[16];
    }

    /**
     * Tells whether the resource arrays hold an expandable (M3U playlist) entry.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        String[] files = resources.getStringArray(filesResId);
        // Pairs the arrays by index and stops at the shorter one. An entry counts only when its
        // file is non-empty, and a type naming no Kind throws IllegalArgumentException from
        // kindOf.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (kindOf(types[i]) == AudioItem.Kind.PLAYLIST && files[i].length() > 0)
                return true;
        }
        return false;
    }

    /**
     * The asset name of a bundled file of the list with this asset folder.
     */
    static String assetPath(String folder, String name) {
        // Example: folder "a" and name "b.mp3" give "a/b.mp3". A null or empty folder gives the
        // name alone.
        return folder != null && folder.length() > 0 ? folder + '/' + name : name;
    }

    static AudioItem.Kind kindOf(String type) {
        // Surrounding spaces and case are ignored, so " playlist " gives PLAYLIST. A name that is
        // not a Kind constant throws IllegalArgumentException.
        return AudioItem.Kind.valueOf(type.trim().toUpperCase());
    }

    /**
     * Prepares the random source that shuffle uses.
     */
    public static void initialize() {
        // Creates the Random only once, so later calls keep the same generator.
        if (random == null)
            random = new Random();
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        // Null for any index outside 0..size()-1, including -1.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // Not range-checked. For an index outside the list, getCurrentItem returns null.
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isActive(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    /**
     * The name the audio cache keeps the track under: its uri.
     */
    public String getFileName(int index) {
        AudioItem item = getItem(index);
        // Null when the index is out of range.
        return item != null ? item.uri : null;
    }

    /**
     * The same list: the same id, or the same object.
     */
    public boolean isSameAs(Playlist other) {
        // Two lists without ids count as the same only when they are one object.
        return other != null && (other == this || (id != null && id.equals(other.id)));
    }

    /**
     * The same list with the same tracks in the same order.
     */
    public boolean matches(Playlist other) {
        // Compares position by position with AudioItem.isSameTrack, so the same tracks in another
        // order do not match.
        if (!isSameAs(other) || other.size() != size())
            return false;
        for (int i = 0; i < size(); i++) {
            if (!items.get(i).isSameTrack(other.items.get(i)))
                return false;
        }
        return true;
    }

    public boolean isEqual(Object other) {
        // A null or non-Playlist argument gives false.
        return other instanceof Playlist && matches((Playlist) other);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < size(); i++) {
            // Returns the first position whose item AudioItem.isSameItem accepts, or -1 when none
            // does.
            if (AudioItem.isSameItem(items.get(i), item))
                return i;
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < size(); i++) {
            // A null uri never matches. With duplicate uris the first position wins, and -1 means
            // none matched.
            if (uri != null && uri.equals(items.get(i).uri))
                return i;
        }
        return -1;
    }

    /**
     * Makes a new random order for SHUFFLE to walk.
     */
    public void shuffle() {
        // Makes sure random exists even if initialize() was never called.
        initialize();
        order = new int[size()];
        // Inside-out shuffle: each i goes to a random slot j ≤ i, and the value that was at j
        // moves to i. Example: three tracks with nextInt giving 0, 0, 1 build [0], then [1,0],
        // then [1,2,0], so the walk plays index 1, then 2, then 0.
        for (int i = 0; i < order.length; i++) {
            int j = random.nextInt(i + 1);
            order[i] = order[j];
            order[j] = i;
        }
    }

    private int[] walkOrder() {
        if (mode != PlaylistMode.SHUFFLE)
            return null;
        // Reshuffles when the list grew or shrank since the last order, so the walk covers every
        // current track exactly once.
        if (order == null || order.length != size())
            shuffle();
        return order;
    }

    private int positionOf(int index) {
        // Maps a track index to its place in the walk. In list order the two are equal; in shuffle
        // order an index not in the walk, such as -1, gives -1.
        int[] walk = walkOrder();
        if (walk == null)
            return index;
        for (int i = 0; i < walk.length; i++) {
            if (walk[i] == index)
                return i;
        }
        return -1;
    }

    private int indexAt(int position) {
        int[] walk = walkOrder();
        // Inverse of positionOf. position must lie in 0..size()-1.
        return walk == null ? position : walk[position];
    }

    /**
     * Moves to the next track, in list order or in the shuffled order. A completed track is
     * played again with ONE_TRACK; past the last track the list wraps around unless the repeat
     * mode is OFF, which stops there. Returns false when there is no next track.
     */
    public boolean advance(AdvanceReason reason) {
        if (size() == 0)
            return false;
        // Repeats only on completion. A MANUAL skip with ONE_TRACK moves on like ALL_TRACKS,
        // wrapping at the end.
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
            return true;
        // Example: list order, three tracks, current index 2. Position 3 is past the end, so
        // ALL_TRACKS goes to index 0, while OFF returns false and keeps index 2. With no current
        // track, -1 + 1 gives position 0.
        int position = positionOf(currentIndex) + 1;
        if (position >= size()) {
            if (repeatMode == RepeatMode.OFF)
                return false;
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /**
     * Moves to the previous track; before the first one it wraps to the last unless the repeat
     * mode is OFF, which stays on the first.
     */
    public void moveToPrevious() {
        if (size() == 0)
            return;
        int position = positionOf(currentIndex) - 1;
        if (position < 0)
            position = repeatMode == RepeatMode.OFF ? 0 : size() - 1;
        currentIndex = indexAt(position);
    }

    /**
     * Android's JSONObject drops a key whose value is null, so null fields are simply absent and
     * read back as null by fromJson. Every track's kind must be set, since its name is taken.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("folder", folder);
        String[] values = details();
        for (int i = 0; i < DETAIL_KEYS.length; i++)
            json.put(DETAIL_KEYS[i], values[i]);
        json.put("source", source != null ? source.name() : null);
        json.put("mode", mode.name());
        json.put("repeatMode", repeatMode.name());
        json.put("playerState", playerState.name());
        json.put("currentIndex", currentIndex);
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items) {
            tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                    .put("description", item.description).put("album", item.album)
                    .put("artist", item.artist).put("year", item.year).put("kind", item.kind.name()));
        }
        json.put("items", tracks);
        return json;
    }

    /**
     * source and the descriptive fields are optional. mode, repeatMode, playerState, currentIndex,
     * items and each track's kind are required, and a missing one throws JSONException. A stored
     * name that no enum constant matches throws IllegalArgumentException from valueOf.
     */
    static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist();
        playlist.id = json.optString("id", null);
        playlist.folder = json.optString("folder", null);
        String[] values = new String[DETAIL_KEYS.length];
        for (int i = 0; i < DETAIL_KEYS.length; i++)
            values[i] = json.optString(DETAIL_KEYS[i], null);
        playlist.setDetails(values);
        if (json.has("source"))
            playlist.source = PlaylistSource.valueOf(json.getString("source"));
        playlist.mode = PlaylistMode.valueOf(json.getString("mode"));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.playerState = AudioService.PlaybackState.valueOf(json.getString("playerState"));
        playlist.currentIndex = json.getInt("currentIndex");
        JSONArray tracks = json.getJSONArray("items");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            // The constructor takes uri, title, description and kind; album, artist and year are
            // set afterwards.
            AudioItem item = new AudioItem(track.optString("uri", null), track.optString("title", null),
                    track.optString("description", null), AudioItem.Kind.valueOf(track.getString("kind")));
            item.album = track.optString("album", null);
            item.artist = track.optString("artist", null);
            item.year = track.optString("year", null);
            playlist.items.add(item);
        }
        return playlist;
    }

    /**
     * Builds a playlist from resource arrays (from a screen) or from string arrays (from a playlist
     * manager, which copies the details of the list it expands onto the builder). Building expands
     * each expandable entry into the tracks of its M3U playlist, read from the list's asset folder
     * or over HTTP; an entry that cannot be read is left out. cancel() may be called from another
     * thread.
     */
    public static class PlaylistBuilder extends Playlist {

        /**
         * PREPARING until build() starts, BUILDING while it runs, BUILT after it returns. The
         * field is volatile so another thread's isBuilding() sees each change.
         */
        private enum State { PREPARING, BUILDING, BUILT }

        /**
         * The list's storage name: its id and the asset folder of its bundled tracks.
         */
        public String storageName;

        private final Context context;
        /**
         * Each entry is {file, title, description, type}, kept in the order added until build()
         * turns it into a track or expands it.
         */
        private final List<String[]> entries = new ArrayList<String[]>();
        private volatile State state = State.PREPARING;
        /**
         * Volatile because cancel() may run on another thread while build() and expand() poll it.
         */
        private volatile boolean cancelled;

        public PlaylistBuilder(Context context) {
            this.context = context;
        }

        /**
         * A builder without a Context. Expanding a bundled list then opens assets through
         * AppContext.get().
         */
        public PlaylistBuilder(String id, String name) {
            this.context = null;
            this.id = id;
            this.name = name;
        }

        public PlaylistBuilder withResources(Context context, int filesResId, int titlesResId,
                                             int descriptionsResId, int typesResId) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                    resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
        }

        /**
         * Adds one entry per file; a missing title or description is empty.
         */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // The files array sets the count. A missing type defaults to FILE, and longer titles,
            // descriptions or types arrays are ignored past the files.
            for (int i = 0; i < files.length; i++) {
                entries.add(new String[] { files[i], i < titles.length ? titles[i] : "",
                        i < descriptions.length ? descriptions[i] : "", i < types.length ? types[i] : "FILE" });
            }
            return this;
        }

        public Playlist build() {
            state = State.BUILDING;
            Playlist playlist = new Playlist();
            // Example: with id null and storageName set, both id and folder become storageName.
            // With storageName null, the folder falls back to id.
            playlist.id = id != null ? id : storageName;
            playlist.folder = storageName != null ? storageName : id;
            // The folder must be set before the loop, because expand() opens bundled lists from
            // playlist.folder.
            playlist.setDetails(details());
            playlist.source = source;
            playlist.mode = mode;
            playlist.repeatMode = repeatMode;
            // Tracks already set on the builder come first, then the entries in the order they
            // were added.
            if (items != null)
                playlist.items.addAll(items);
            for (String[] entry : entries) {
                // A cancel stops between entries and returns the tracks built so far; state still
                // ends at BUILT.
                if (cancelled)
                    break;
                AudioItem.Kind kind = kindOf(entry[3]);
                if (kind == AudioItem.Kind.PLAYLIST)
                    expand(playlist, entry[0], entry[2]);
                else
                    playlist.items.add(new AudioItem(entry[0], entry[1], entry[2], kind));
            }
            state = State.BUILT;
            return playlist;
        }

        /**
         * Adds the tracks of an M3U playlist. "#EXTINF:seconds,Artist - Title" names the entry that
         * follows; other lines starting with # are skipped. Relative entries of a bundled list are
         * assets of the same folder, those of a remote list are resolved against its address.
         */
        private void expand(Playlist playlist, String uri, String description) {
            boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            try {
                InputStream in;
                if (remote) {
                    in = new URL(uri).openStream();
                } else {
                    Context assets = context != null ? context : AppContext.get();
                    in = assets.getAssets().open(assetPath(playlist.folder, uri));
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                // artist and title hold the last #EXTINF until the next entry line uses and clears
                // them, so a tag applies to one entry only.
                String line, artist = null, title = null;
                try {
                    // A cancel stops reading after the current line.
                    while ((line = reader.readLine()) != null && !cancelled) {
                        line = line.trim();
                        if (line.startsWith("#EXTINF:")) {
                            // Example: "#EXTINF:215,Some Band - Song" gives title "Song" and
                            // artist "Some Band". Without " - ", everything after the comma is the
                            // title and artist is null.
                            title = line.substring(line.indexOf(',') + 1).trim();
                            int dash = title.indexOf(" - ");
                            artist = dash > 0 ? title.substring(0, dash) : null;
                            title = dash > 0 ? title.substring(dash + 3) : title;
                        } else if (line.length() > 0 && !line.startsWith("#")) {
                            // In a remote list a relative line resolves against the list's own
                            // URL, and an absolute one is kept. A malformed line throws
                            // MalformedURLException, an IOException, which drops the whole list.
                            String entry = remote ? new URL(new URL(uri), line).toString() : line;
                            // A line starting with a scheme (a letter, then letters, digits, +, .
                            // or -, then ://) becomes a FILE track. Any other line is an ASSET, to
                            // be read from the list's folder.
                            boolean absolute = entry.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
                            AudioItem item = new AudioItem(entry,
                                    title != null ? title : entry.substring(entry.lastIndexOf('/') + 1),
                                    description, absolute ? AudioItem.Kind.FILE : AudioItem.Kind.ASSET);
                            item.artist = artist;
                            tracks.add(item);
                            artist = null;
                            title = null;
                        }
                    }
                } finally {
                    reader.close();
                }
                // Tracks are added only after the whole file is read, so a read error leaves out
                // all of this list's tracks. A cancel keeps the tracks read before it.
                playlist.items.addAll(tracks);
            } catch (IOException e) {
                // the entry is left out; the rest of the list stays
                e.printStackTrace();
            }
        }

        public void cancel() {
            // Nothing clears it, so a cancelled builder stays cancelled.
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPreparing() {
            return state == State.PREPARING;
        }

        public boolean isBuilding() {
            return state == State.BUILDING;
        }
    }

    /**
     * A playlist saved as JSON, with the time it was saved, in the app's files directory. state
     * may be set to CANCELLED from another thread while the file is read or written.
     */
    public static class PlaylistFile {

        public enum PlaylistFileState { READY, LOADING, SAVING, DONE, FAILED, CANCELLED }

        /**
         * Volatile because the loading or saving thread and a cancelling thread both write it.
         */
        public volatile PlaylistFileState state = PlaylistFileState.READY;
        /**
         * Milliseconds since the epoch, set by save() or read back by load().
         */
        public long timestampMillis;

        private Playlist playlist;

        public PlaylistFile() {
        }

        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isLoading() {
            return state == PlaylistFileState.LOADING;
        }

        public boolean isSaving() {
            return state == PlaylistFileState.SAVING;
        }

        public boolean isCancelled() {
            return state == PlaylistFileState.CANCELLED;
        }

        /**
         * The file was read but does not hold a playlist.
         */
        public boolean hasFailed() {
            return state == PlaylistFileState.FAILED;
        }

        /**
         * Reads the file; a missing one throws FileNotFoundException.
         */
        public void load(Context context, String filename) throws IOException {
            state = PlaylistFileState.LOADING;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = context.openFileInput(filename);
            try {
                byte[] buffer = new byte[8192];
                // The state is checked after each block is read, so a cancel stops the copy within
                // one 8 KiB block.
                for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); )
                    bytes.write(buffer, 0, n);
            } finally {
                in.close();
            }
            // A cancelled load leaves the playlist unchanged and the state CANCELLED.
            if (isCancelled())
                return;
            try {
                // The text must be {"timestamp": ..., "playlist": {...}}, as save() writes it. A
                // missing key or malformed text ends in FAILED rather than an exception.
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                timestampMillis = json.getLong("timestamp");
                playlist = fromJson(json.getJSONObject("playlist"));
                finish(PlaylistFileState.DONE);
            } catch (JSONException e) {
                finish(PlaylistFileState.FAILED);
            }
        }

        public Playlist toPlaylist(Context context) {
            // Null until load() succeeds, unless the constructor was given a list. context is not
            // used.
            return playlist;
        }

        public void save(Context context, String filename) throws IOException {
            state = PlaylistFileState.SAVING;
            byte[] data;
            try {
                // Set before the write, so it changes even when the write then fails.
                timestampMillis = System.currentTimeMillis();
                data = new JSONObject().put("timestamp", timestampMillis)
                        .put("playlist", playlist.toJson()).toString().getBytes("UTF-8");
            } catch (JSONException e) {
                throw new IOException(e);
            }
            // MODE_PRIVATE replaces any existing file of that name.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // Reached only after the data is written and the stream closed; a cancel during the
            // save still keeps CANCELLED.
            finish(PlaylistFileState.DONE);
        }

        private void finish(PlaylistFileState end) {
            // Never overrides CANCELLED, so a late DONE or FAILED cannot hide a cancel.
            if (!isCancelled())
                state = end;
        }
    }
}

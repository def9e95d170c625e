/*
 * Tests Playlist and its builder and file classes directly, with no service running. The tests
 * cover how advance, previous and shuffle move the current index under each repeat mode, and how
 * identity and lookups compare playlists and items. They also cover building from resource arrays
 * or explicit entries, where PLAYLIST entries are expanded from M3U lists, and cancelling that
 * build. Finally they check that a save and load through the JSON file keeps every field, and how
 * bad or missing files are reported.
 */
package com.ixlerel.dev14664.app669053;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playlist's rules: advance, shuffle and repeat, building and expanding, the saved file. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a list with id "list" and name "List" holding n asset tracks named t0.ogg/T0,
     * t1.ogg/T1 and so on, with an empty descriptions array.
     */
    private static Playlist list(int tracks) {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("list", "List");
        for (int i = 0; i < tracks; i++)
            builder.addTracks(new String[] { "t" + i + ".ogg" }, new String[] { "T" + i }, new String[0], new String[] { "ASSET" });
        return builder.build();
    }

    @Test
    public void advanceHonoursTheRepeatMode() {
        Playlist playlist = list(3);
        playlist.setCurrentIndex(2);
        // advance returns whether a next track exists. Under OFF, completing the last track
        // returns false and leaves the index where it was.
        assertFalse(playlist.advance(Playlist.AdvanceReason.COMPLETED)); // OFF stops at the end
        assertEquals(2, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertTrue(playlist.advance(Playlist.AdvanceReason.COMPLETED));
        assertEquals(2, playlist.getCurrentIndex());
        // A manual advance ignores ONE_TRACK. Going past the last of three tracks, from 2, wraps
        // to 0.
        assertTrue(playlist.advance(Playlist.AdvanceReason.MANUAL)); // the user moves on
        assertEquals(0, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(2);
        assertTrue(playlist.advance(Playlist.AdvanceReason.COMPLETED));
        assertEquals(0, playlist.getCurrentIndex());
        // Under ALL_TRACKS, previous from 0 wraps back to 2, the last index.
        playlist.moveToPrevious();
        assertEquals(2, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.OFF;
        playlist.setCurrentIndex(0);
        // Under OFF, previous at the first track stays at 0 instead of wrapping.
        playlist.moveToPrevious();
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleWalksEveryTrackOnceThenStops() {
        Playlist playlist = list(6);
        playlist.mode = Playlist.PlaylistMode.SHUFFLE;
        playlist.shuffle();
        Set<Integer> seen = new HashSet<>();
        // No advance comes before the loop, so even the first step yields a new index. The set
        // rejecting a repeat proves no track comes twice, and the loop ends when advance returns
        // false.
        while (playlist.advance(Playlist.AdvanceReason.COMPLETED))
            assertTrue(seen.add(playlist.getCurrentIndex()));
        assertEquals(6, seen.size());
    }

    @Test
    public void identityAndLookups() {
        Playlist a = list(2), b = list(2), c = list(3);
        // isSameAs holds for these lists even though their track counts differ (2 and 3). They
        // share only the id and name that list() gives them, while matches also compares the
        // tracks.
        assertTrue(a.isSameAs(c));
        assertTrue(a.matches(b));
        assertFalse(a.matches(c));
        assertTrue(a.isEqual((Object) b));
        // The item comes from a different list, yet it is found at index 1, so indexOf compares
        // content rather than references.
        assertEquals(1, a.indexOf(b.getItem(1)));
        assertEquals(-1, a.indexOf(AudioItem.empty()));
        assertEquals(1, c.indexOfUri("t1.ogg"));
        assertFalse(a.getItem(0).isSameTrack(AudioItem.empty()));
        assertTrue(AudioItem.isSameItem(null, null));
    }

    @Test
    public void buildsFromResourcesAndExpandsTheBundledM3u() {
        // True because the types array has an entry that can be expanded, such as the bundled M3U.
        assertTrue(Playlist.isExpandable(context, R.array.Audioplayer_1586613152_a535c9d3db_track_types,
                R.array.Audioplayer_1586613152_a535c9d3db_track_files));
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
        builder.storageName = "Audioplayer_1586613152_a535c9d3db/playlist_4";
        Playlist playlist = builder.withResources(context, R.array.Audioplayer_1586613152_a535c9d3db_track_files,
                R.array.Audioplayer_1586613152_a535c9d3db_track_titles,
                R.array.Audioplayer_1586613152_a535c9d3db_track_descriptions,
                R.array.Audioplayer_1586613152_a535c9d3db_track_types).build();

        assertEquals(5, playlist.size());
        // The folder is taken from the builder's storage name.
        assertEquals("Audioplayer_1586613152_a535c9d3db/playlist_4", playlist.folder);
        assertTrue(playlist.getItem(0).isAsset());
        assertTrue(playlist.getItem(2).kind.isLive());
        assertTrue(playlist.getItem(3).isDownloadable());
        // Entry 4 is the result of expanding the bundled M3U. Its file, title and artist come from
        // the list, and it is still treated as an asset.
        AudioItem expanded = playlist.getItem(4);
        assertEquals("night_hum.ogg", expanded.uri);
        assertEquals("Night Hum", expanded.title);
        assertEquals("Test Ensemble", expanded.artist);
        assertTrue(expanded.isAsset());
    }

    @Test
    public void expandsARemoteM3uAndLeavesOutWhatCannotBeRead() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            // gone.m3u answers 404. a.m3u holds one relative entry and one absolute URL on another
            // host.
            server.serve("/lists/a.m3u", 200, "audio/x-mpegurl", "#EXTM3U\none.ogg\nhttp://other.invalid/two.ogg\n".getBytes("UTF-8"))
                  .serve("/lists/gone.m3u", 404, "text/plain", new byte[0]);
            Playlist playlist = new Playlist.PlaylistBuilder("remote", "Remote")
                    .addTracks(new String[] { server.url("/lists/gone.m3u"), "kept.ogg", server.url("/lists/a.m3u") },
                            new String[] { "", "Kept", "" }, new String[0], new String[] { "PLAYLIST", "ASSET", "PLAYLIST" })
                    .build();
            // Three entries go in: the unreadable list is dropped, kept.ogg stays, and a.m3u is
            // replaced by its two entries, so 0 + 1 + 2 = 3. kept.ogg now comes first.
            assertEquals(3, playlist.size());
            assertEquals("kept.ogg", playlist.getItem(0).uri);
            // The relative entry is resolved against the list's own URL, and its title falls back
            // to the file name.
            assertEquals(server.url("/lists/one.ogg"), playlist.getItem(1).uri);
            assertEquals("one.ogg", playlist.getItem(1).title);
            assertTrue(playlist.getItem(2).isDownloadable());
        }
    }

    @Test
    public void cancelledBuilderStopsExpanding() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("list", "List");
        builder.addTracks(new String[] { "a.ogg" }, new String[0], new String[0], new String[] { "ASSET" });
        // Adding tracks leaves the builder in a preparing state until build runs.
        assertTrue(builder.isPreparing());
        builder.cancel();
        // After cancel, build returns no tracks at all, even for the plain asset entry.
        assertEquals(0, builder.build().size());
        assertTrue(builder.isCancelled());
    }

    @Test
    public void fileRoundTripKeepsTracksModesAndDetails() throws Exception {
        Playlist playlist = list(3);
        playlist.author = "Someone";
        playlist.url = "http://example.com/list";
        playlist.folder = "folder";
        playlist.mode = Playlist.PlaylistMode.SHUFFLE;
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.playerState = AudioService.PlaybackState.Paused;
        playlist.setCurrentIndex(1);
        playlist.getItem(1).album = "Album";

        // The save records a timestamp as well as the tracks, the modes, the player state, the
        // current index and item details such as album.
        new Playlist.PlaylistFile(playlist).save(context, "round.json");
        Playlist.PlaylistFile file = new Playlist.PlaylistFile();
        file.load(context, "round.json");
        assertFalse(file.hasFailed());
        // The saved timestamp must fall within the last 60 seconds.
        assertTrue(System.currentTimeMillis() - file.timestampMillis < 60000);
        Playlist loaded = file.toPlaylist(context);

        assertTrue(loaded.matches(playlist));
        assertEquals("List", loaded.name);
        assertEquals("Someone", loaded.author);
        assertEquals("http://example.com/list", loaded.url);
        assertEquals("folder", loaded.folder);
        assertEquals(Playlist.PlaylistMode.SHUFFLE, loaded.mode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals(AudioService.PlaybackState.Paused, loaded.playerState);
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals("Album", loaded.getItem(1).album);
        assertEquals("T1", loaded.getItem(1).title);
    }

    @Test
    public void unreadableOrMissingFile() throws Exception {
        try (FileOutputStream out = context.openFileOutput("bad.json", Context.MODE_PRIVATE)) {
            out.write("not json".getBytes("UTF-8"));
        }
        Playlist.PlaylistFile file = new Playlist.PlaylistFile();
        // Content that is not JSON does not throw. The failure is recorded and shown by hasFailed.
        file.load(context, "bad.json");
        assertTrue(file.hasFailed());
        try {
            // A missing file is reported differently: load throws FileNotFoundException.
            new Playlist.PlaylistFile().load(context, "missing.json");
            throw new AssertionError("loaded a missing file");
        } catch (FileNotFoundException expected) {
        }
    }
}

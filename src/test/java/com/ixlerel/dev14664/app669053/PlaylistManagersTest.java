/*
 * Exercises six generated playlist-manager services, all in one loop per test, reaching each one
 * by class name through reflection. Each manager keeps its playlist in a static holder and its
 * outcome in a static status, both read and written here by reflection. The managers are started
 * with SAVE, LOAD, EXPAND and CANCEL intents whose action and broadcast names carry the manager's
 * id. The extras share one prefix, with no id in it. Broadcasts are caught by a recorder, and
 * files go to the application's files directory.
 */
package com.ixlerel.dev14664.app669053;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The six playlist manager services, each started with its own intents. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {

    /**
     * Ids of the six manager classes; each id becomes part of the class name and of the action and
     * broadcast prefix.
     */
    private static final String[] IDS = { "1586611722_0e9d78ab83", "1586611981_aff75d055a",
            "1586612204_97133e0af5", "1586612923_9cac3354b3", "1586613152_a535c9d3db", "1586613368_efa7557a18" };
    /**
     * Unlike actions and broadcasts, the extra names are shared by all six managers.
     */
    private static final String EXTRA = "com.ixlerel.dev14664.app669053.PlaylistManager.extra.";

    private final Context context = RuntimeEnvironment.getApplication();

    private static Class<?> manager(String id) throws ClassNotFoundException {
        return Class.forName("com.ixlerel.dev14664.app669053.Audioplayer_" + id + "_PlaylistManager");
    }

    private static String prefix(String id) {
        return "com.ixlerel.dev14664.app669053.Audioplayer_" + id + ".PlaylistManager.";
    }

    /** The manager's static playlist holder (set/getCurrentPlaylist or set/getLoadedPlaylist). */
    private static Method holder(Class<?> manager, String verb) {
        // Takes the first declared method whose name starts with the verb and ends with
        // "Playlist", so "set" and "get" find the holder whichever name the class gives it. If
        // none matches, an AssertionError is thrown.
        for (Method method : manager.getDeclaredMethods()) {
            if (method.getName().startsWith(verb) && method.getName().endsWith("Playlist")) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError(verb + " in " + manager);
    }

    private PlaylistStatus status(Class<?> manager) throws Exception {
        Method getStatus = manager.getDeclaredMethod("getStatus", ContextWrapper.class);
        getStatus.setAccessible(true);
        // getStatus is static, so the target is null and the application context is passed as the
        // ContextWrapper.
        return (PlaylistStatus) getStatus.invoke(null, context);
    }

    private ServiceController<? extends Service> start(String id, String action, Intent extras) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) manager(id);
        Intent intent = new Intent(prefix(id) + "action." + action, null, context, cls).putExtras(extras);
        // The intent is given at build time, so create and the first startCommand both see it.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    private static Playlist sample() {
        return new Playlist.PlaylistBuilder("Audioplayer_1586613152_a535c9d3db/playlist_4", "Sample")
                .addTracks(new String[] { "morning_tone.ogg" }, new String[] { "Morning" }, new String[0], new String[] { "ASSET" })
                .build();
    }

    private Intent file(String name) {
        return new Intent().putExtra(EXTRA + "FILENAME", name);
    }

    @Test
    public void saveThenLoadFreshStaleAndMissing() throws Exception {
        for (String id : IDS) {
            Class<?> manager = manager(id);
            String p = prefix(id) + "broadcast.";
            TestSupport.Recorder recorder = new TestSupport.Recorder(p + "PLAYLIST_SAVED", p + "PLAYLIST_LOADED", p + "PLAYLIST_NOT_LOADED");
            // The holder must be filled before SAVE, since that is what the manager writes to the
            // file.
            holder(manager, "set").invoke(null, sample());
            start(id, "SAVE", file(id + ".json"));
            recorder.await(p + "PLAYLIST_SAVED");
            assertEquals(PlaylistStatus.SAVED, status(manager));
            assertTrue(new File(context.getFilesDir(), id + ".json").exists());

            // The cast makes reflection pass one null argument instead of treating null as the
            // varargs array, which clears the holder so LOAD has to fill it from the file.
            holder(manager, "set").invoke(null, (Object) null);
            start(id, "LOAD", file(id + ".json"));
            recorder.await(p + "PLAYLIST_LOADED");
            assertEquals(PlaylistStatus.FRESH, status(manager));
            Playlist loaded = (Playlist) holder(manager, "get").invoke(null);
            assertTrue(id, loaded.matches(sample()));

            // Waiting 5 ms makes the file older than the 1 ms maximum age passed next, so that
            // load is refused as STALE.
            Thread.sleep(5);
            start(id, "LOAD", file(id + ".json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
            assertEquals("STALE", recorder.await(p + "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
            // Clearing the list keeps the earlier PLAYLIST_NOT_LOADED from being taken as the
            // answer to the next load.
            recorder.received.clear();
            start(id, "LOAD", file("missing.json"));
            assertEquals("NOT_FOUND", recorder.await(p + "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
            recorder.received.clear();
            // Mode 0 is MODE_PRIVATE. The text is not a playlist, so the load ends in
            // ERROR_LOADING and the status records it.
            try (FileOutputStream out = context.openFileOutput("broken.json", 0)) {
                out.write("not a playlist".getBytes("UTF-8"));
            }
            start(id, "LOAD", file("broken.json"));
            assertEquals("ERROR_LOADING", recorder.await(p + "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
            assertEquals(PlaylistStatus.ERROR_LOADING, status(manager));
        }
    }

    @Test
    public void expandBuildsFromTheResourceArraysAndSaves() throws Exception {
        // One AudioService lives across all six managers and is destroyed after the loop.
        ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
        for (String id : IDS) {
            Class<?> manager = manager(id);
            String p = prefix(id) + "broadcast.";
            TestSupport.Recorder recorder = new TestSupport.Recorder(p + "PLAYLIST_EXPANDED", p + "PLAYLIST_SAVED");
            Playlist.PlaylistBuilder template = new Playlist.PlaylistBuilder(context);
            template.storageName = "Audioplayer_1586613152_a535c9d3db/playlist_4";
            // The template has a storage name but no resource arrays, so the source playlist
            // starts with no tracks.
            Playlist source = template.build();
            holder(manager, "set").invoke(null, source);
            // The same object goes to the manager and to the service, which lets the check on the
            // service's playlist show the expansion reaching it.
            audio.get().setPlaylist(source); // the service holds the list, stopped
            start(id, "EXPAND", file(id + "_expanded.json")
                    .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1586613152_a535c9d3db_track_files)
                    .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1586613152_a535c9d3db_track_titles)
                    .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1586613152_a535c9d3db_track_descriptions)
                    .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1586613152_a535c9d3db_track_types)
                    .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
            // After expansion there are five tracks. The last one comes from the bundled M3U, and
            // the id is still the template's storage name.
            recorder.await(p + "PLAYLIST_EXPANDED");
            Playlist expanded = (Playlist) holder(manager, "get").invoke(null);
            assertEquals(5, expanded.size());
            assertEquals("night_hum.ogg", expanded.getItem(4).uri);
            assertEquals("Audioplayer_1586613152_a535c9d3db/playlist_4", expanded.id);
            assertEquals(id, 5, audio.get().getPlaylist().size()); // and takes up the new tracks
            // SAVE_AFTER_EXPANDING was set, so a save follows the expansion.
            recorder.await(p + "PLAYLIST_SAVED");
            assertEquals(PlaylistStatus.SAVED, status(manager));
        }
        audio.destroy();
    }

    @Test
    public void cancelEndsARunningLoad() throws Exception {
        for (String id : IDS) {
            Class<?> manager = manager(id);
            String p = prefix(id) + "broadcast.";
            TestSupport.Recorder recorder = new TestSupport.Recorder(p + "ERROR", p + "PLAYLIST_LOADED");
            // a named pipe holds the load until the cancel has been sent
            File pipe = new File(context.getFilesDir(), id + ".pipe");
            // The directory may not exist yet in a fresh test environment, and mkfifo needs it.
            // The test also needs a mkfifo command on the host, which must exit with 0.
            context.getFilesDir().mkdirs();
            assertEquals(0, new ProcessBuilder("mkfifo", pipe.getAbsolutePath()).start().waitFor());
            ServiceController<? extends Service> service = start(id, "LOAD", file(pipe.getName()));
            // CANCEL goes to the same running service as start id 2 while the load is still
            // waiting on the pipe.
            service.withIntent(new Intent(prefix(id) + "action.CANCEL")).startCommand(0, 2);
            // Opening a named pipe for writing waits for a reader, so this line runs once the load
            // has opened the pipe. The write then releases the read, and only after the cancel.
            try (FileOutputStream out = new FileOutputStream(pipe)) {
                out.write("{}".getBytes("UTF-8"));
            }
            Intent error = recorder.await(p + "ERROR");
            assertEquals("CANCELLED_LOADING", error.getStringExtra(EXTRA + "STATUS"));
            assertEquals(PlaylistStatus.CANCELLED_LOADING, status(manager));
            // Exactly one broadcast means the cancelled load never sent PLAYLIST_LOADED.
            assertTrue(recorder.received.size() == 1);
        }
    }
}

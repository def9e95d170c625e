/*
 * Launches the audio screen and its four subclass screens the way the system would, and drives
 * them through taps, menus and dialogs. A TestSupport.Host supplies the running AudioService and
 * records the intents started. Each start waits until the five-row playlist is bound, so row
 * lookups find holders. Track info runs against shadowed MediaMetadataRetriever tags and local
 * servers serving Shoutcast status pages.
 */
package com.ixlerel.dev14664.app669053;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.content.pm.ResolveInfo;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The audio screen, started as the system starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AudioScreenTest {

    /**
     * Prefix of the playlist manager's start actions; started() compares full action names built
     * from it.
     */
    private static final String PM = "com.ixlerel.dev14664.app669053.Audioplayer_1586613152_a535c9d3db.PlaylistManager.action.";

    private TestSupport.Host host;
    private Audioplayer_1586613152_a535c9d3db screen;
    private RecyclerView list;
    /**
     * Every screen started, so tearDown can stop those a test left running.
     */
    private final List<ActivityController<Audioplayer_1586613152_a535c9d3db>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        host = new TestSupport.Host();
    }

    /** Screens stay registered with the process-wide LocalBroadcastManager until they stop. */
    @After
    public void tearDown() {
        for (ActivityController<Audioplayer_1586613152_a535c9d3db> controller : screens) {
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
    }

    /** Starts the audio screen, which the launcher lists, as the system does. */
    private ActivityController<Audioplayer_1586613152_a535c9d3db> start() throws Exception {
        // The launcher query, limited to this package, must list the audio screen class; |= keeps
        // the result true once any entry matches.
        boolean listed = false;
        for (ResolveInfo info : host.app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName()), 0))
            listed |= info.activityInfo.name.equals(Audioplayer_1586613152_a535c9d3db.class.getName());
        assertTrue(listed);
        return start(Audioplayer_1586613152_a535c9d3db.class);
    }

    /** Starts a screen of the audio family and waits for its playlist. */
    @SuppressWarnings("unchecked")
    private ActivityController<Audioplayer_1586613152_a535c9d3db> start(Class<? extends Audioplayer_1586613152_a535c9d3db> cls) throws Exception {
        // setup() takes the screen through create, start and resume. The wait then holds until the
        // adapter has five items and five bound child views.
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(host.app, cls.getName());
        ActivityController<Audioplayer_1586613152_a535c9d3db> controller =
                (ActivityController<Audioplayer_1586613152_a535c9d3db>) (ActivityController<?>) Robolectric.buildActivity(cls, launch).setup();
        screens.add(controller);
        screen = controller.get();
        list = screen.findViewById(R.id.recycler);
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5 && list.getChildCount() == 5);
        return controller;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        // Returns null for a row that is not bound; start waits until all five are, so positions 0
        // to 4 work.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.title_text)).getText().toString();
    }

    private boolean started(String action) {
        // host.started collects the intents the app started; earlier ones stay until a test clears
        // them.
        for (Intent intent : host.started) {
            if (action.equals(intent.getAction()))
                return true;
        }
        return false;
    }

    @Test
    public void showsThePlaylistExpandedSavedThenLoadedAndRefreshed() throws Exception {
        // The first start finds no saved playlist, so the bundled one is expanded and then saved
        // as JSON in the files directory.
        ActivityController<Audioplayer_1586613152_a535c9d3db> first = start();
        assertEquals("Audio Player", screen.getTitle().toString());
        assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP); // its own parent
        assertEquals("Morning Tone", rowTitle(0));
        assertEquals("A live stream", ((TextView) row(2).findViewById(R.id.description_text)).getText().toString());
        assertEquals("Night Hum", rowTitle(4)); // from the bundled M3U list
        assertEquals("No track", text(R.id.track_title));
        assertTrue(started(PM + "EXPAND"));
        host.runUntil(() -> Audioplayer_1586613152_a535c9d3db_PlaylistManager.getStatus(screen) == PlaylistStatus.SAVED);
        assertTrue(new File(host.app.getFilesDir(), "Audioplayer_1586613152_a535c9d3db_playlist.json").exists());
        first.pause().stop().destroy();

        // Clearing the log lets the second start prove that it loads the saved file instead of
        // expanding again.
        host.started.clear();
        start();
        assertTrue(started(PM + "LOAD"));
        assertFalse(started(PM + "EXPAND"));

        // Refresh expands again and saves anew; the list still has five items.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        host.runUntil(() -> started(PM + "EXPAND") && Audioplayer_1586613152_a535c9d3db_PlaylistManager.getStatus(screen) == PlaylistStatus.SAVED);
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void aTappedTrackPlaysAndTheControlsFollowTheService() throws Exception {
        start();
        AudioService service = host.audio.get();
        // Row 1 lasts ten minutes: 600000 ms shows as 10:00 and is also the seek bar's maximum.
        row(1).performClick();
        host.runUntil(service::isPlaying);
        assertEquals("Evening Chime", text(R.id.track_title));
        assertEquals("10:00", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertTrue(row(1).isActivated());

        screen.findViewById(R.id.pause).performClick();
        host.runUntil(service::isPaused);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        screen.findViewById(R.id.play).performClick();
        host.runUntil(service::isPlaying);

        // Next from row 1 moves to row 2, the stream, and previous comes back to row 1.
        screen.findViewById(R.id.next).performClick();
        host.runUntil(() -> service.isPlaying() && "Example Radio".equals(text(R.id.track_title)));
        screen.findViewById(R.id.prev).performClick();
        host.runUntil(() -> service.isPlaying() && "Evening Chime".equals(text(R.id.track_title)));

        android.widget.SeekBar seekBar = (android.widget.SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(600000, seekBar.getMax());
        // A user move to 500 ms seeks the service; the current-time label reads 0:00 because 500
        // ms truncates to 0 seconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        host.runUntil(() -> service.getPosition() >= 500);
        assertEquals("0:00", text(R.id.time_current));

        // Stop from the menu ends in the Stopped state with the play button shown again.
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.runUntil(() -> service.getPlaybackState() == AudioService.PlaybackState.Stopped);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    /** Long-presses a row and picks an entry of its context menu. */
    private void contextMenu(int position, String entry) {
        // The long press opens an AlertDialog whose list holds the context entries; the entry is
        // clicked by its label, and an unknown label fails with that label as the message.
        row(position).performLongClick();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i).toString().equals(entry)) {
                entries.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(entry);
    }

    private AudioItem item(int position) {
        // Tests change these items' uri fields in place to point row 2 at a local server.
        return (AudioItem) ((PlaylistAdapter) list.getAdapter()).getItem(position);
    }

    private String dialogText(int id) {
        TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
        // Hidden fields read as empty, so a tag the file lacks compares equal to "".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void shuffleAndRepeatCycleTellPersistAndSteerTheService() throws Exception {
        start();
        AudioService service = host.audio.get();
        // Row 4 is the last of five, so next either wraps or stops depending on the repeat mode.
        row(4).performClick();
        host.runUntil(service::isPlaying);
        ImageView repeat = screen.findViewById(R.id.indicator_repeat);
        // Repeat and shuffle are stored in this preferences file under REPEAT_MODE and
        // PLAYLIST_MODE.
        SharedPreferences prefs = host.app.getSharedPreferences("com.ixlerel.dev14664.app669053.AudioActivity", 0);

        // Each press moves one step through one, all and off; every step shows a toast, and the
        // first changes the icon to the repeat-one drawable.
        repeat.performClick();
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        repeat.performClick();
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        screen.findViewById(R.id.next).performClick(); // wraps around
        host.runUntil(() -> service.isPlaying() && "Morning Tone".equals(service.getCurrentTitle()));

        repeat.performClick();
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.OFF, service.getRepeatMode());
        row(4).performClick();
        host.runUntil(() -> service.isPlaying() && "Night Hum".equals(service.getCurrentTitle()));
        screen.findViewById(R.id.next).performClick(); // stops at the end
        host.runUntil(() -> true);
        assertEquals("Night Hum", service.getCurrentTitle());

        // Shuffle toggles between SHUFFLE and SEQUENTIAL, stored under PLAYLIST_MODE and set on
        // the service.
        screen.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        screen.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
    }

    @Test
    public void sharesThePlayingTrackAndAChosenOne() throws Exception {
        start();
        row(0).performClick();
        host.runUntil(host.audio.get()::isPlaying);
        // The menu share uses the playing track; for a bundled file its text carries no link.
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Morning Tone", share.getStringExtra(Intent.EXTRA_TEXT));

        // A shared remote row appends its URL to the same text.
        contextMenu(3, "Share");
        assertEquals("Listening to Harbour Waves http://media.example.com/audio/harbour_waves.ogg",
                shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoShowsTagsAndStreamListenersAndFailsWithAToast() throws Exception {
        start();
        // Asset descriptors become data-source keys made of asset@ and their offset, so tags can
        // be registered for one bundled file by where it starts inside the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        long offset = host.app.getAssets().openFd("Audioplayer_1586613152_a535c9d3db/playlist_4/morning_tone.ogg").getStartOffset();
        // Only artist and year are registered, so the album shows as empty.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + offset), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Ensemble");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + offset), MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        contextMenu(0, "Track info");
        host.runUntil(() -> screen.showingTrackInfo);
        assertEquals("Morning Tone", dialogText(R.id.title_text));
        assertEquals("Test Ensemble", dialogText(R.id.artist_text));
        assertEquals("2020", dialogText(R.id.year_text));
        assertEquals("", dialogText(R.id.album_text));
        ShadowDialog.getLatestDialog().dismiss();

        // Robolectric prepares a managed dialog only when it creates it (a device prepares it on
        // every show), so what the dialog shows next is read from the fields it shows
        ShadowMediaMetadataRetriever.addMetadata(item(3).uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Sea Sounds");
        // Resetting the flag lets the next wait see the next dialog rather than the one just
        // dismissed.
        screen.showingTrackInfo = false;
        contextMenu(3, "Track info"); // a remote file
        host.runUntil(() -> screen.showingTrackInfo);
        assertEquals("Sea Sounds", screen.trackAlbum);
        assertEquals("A remote file", screen.trackDescription);
        ShadowDialog.getLatestDialog().dismiss();
        // asked counts requests to the bad server; an array lets the lambda change it.
        int[] asked = new int[1];
        try (TestSupport.Server server = new TestSupport.Server(); TestSupport.Server bad = new TestSupport.Server()) {
            // The status line parses to 12 listeners, status 1, peak 30, max 100, 25 unique and
            // 128 kbit/s, with the title after the sixth comma.
            server.serve("/7.html", 200, "text/html", "<html><body>12,1,30,100,25,128,Test Ensemble - Live Hum</body></html>".getBytes());
            bad.http.createContext("/7.html", exchange -> {
                asked[0]++;
                // A zero length means a chunked reply, and closing at once leaves the body empty,
                // which StreamInfoTask reports as a bad response.
                exchange.sendResponseHeaders(200, 0);
                exchange.close();
            });
            // Only the server part of this URL matters, since StreamInfoTask asks /7.html on the
            // same host and port.
            item(2).uri = server.url("/live");
            screen.showingTrackInfo = false;
            contextMenu(2, "Track info");
            host.runUntil(() -> screen.showingTrackInfo);
            assertTrue(screen.trackTitle.endsWith("Test Ensemble - Live Hum"));
            assertTrue(screen.trackShoutcast.contains("Listeners: 12 (25 different)"));
            assertTrue(screen.trackShoutcast.contains("Bitrate: 128 kbit/s"));
            ShadowDialog.getLatestDialog().dismiss();

            item(2).uri = bad.url("/live");
            screen.showingTrackInfo = false;
            contextMenu(2, "Track info");
            host.runUntil(() -> "Unable to get track info".equals(ShadowToast.getTextOfLatestToast()));
            // The second request for the failed stream skips the server, so asked stays 1 and the
            // dialog shows the playlist title with no listener text.
            contextMenu(2, "Track info"); // a failed stream is not asked again
            host.runUntil(() -> screen.showingTrackInfo);
            assertEquals(1, asked[0]);
            assertEquals("Example Radio", screen.trackTitle);
            assertEquals("", screen.trackShoutcast);
        }
    }

    @Test
    public void setsARingtoneThroughThePermissionFlowAndRefusesAStream() throws Exception {
        start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Hears SetRingtoneService's success and error broadcasts.
        TestSupport.Recorder recorder = new TestSupport.Recorder("com.ixlerel.dev14664.app669053.SetRingtoneService.RINGTONE_SET",
                "com.ixlerel.dev14664.app669053.SetRingtoneService.ERROR");
        AppOpsManager appOps = (AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE);
        // With the write-settings op refused, confirming sends the user to the system's
        // write-settings screen for a result.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        contextMenu(0, "Set as ringtone");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> true);
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // Allowing the op and then returning the result resumes the flow, which asks for the
        // storage permission; the grant is answered by calling the screen directly.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings, 0, null);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        host.runUntil(() -> !recorder.received.isEmpty());
        assertTrue(recorder.received.get(0).getAction().endsWith("RINGTONE_SET"));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE);
        // The stored ringtone is read back byte by byte, and its count must equal the bundled
        // asset's length, so the whole file was copied.
        long copied = 0;
        try (InputStream copy = host.app.getContentResolver().openInputStream(ringtone)) {
            while (copy.read() >= 0)
                copied++;
        }
        assertEquals(host.app.getAssets().openFd("Audioplayer_1586613152_a535c9d3db/playlist_4/morning_tone.ogg").getLength(), copied);

        // Row 2 is the live stream, which is refused with a toast.
        contextMenu(2, "Set as ringtone");
        assertEquals("A live stream cannot be the ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOtherFourScreensRunTheirOwnTrackInfoHelpers() throws Exception {
        // Same asset keying as above, with artist, genre and title for the shared morning tone
        // file.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        long offset = host.app.getAssets().openFd("Audioplayer_1586613152_a535c9d3db/playlist_4/morning_tone.ogg").getStartOffset();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + offset), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Ensemble");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + offset), MediaMetadataRetriever.METADATA_KEY_GENRE, "Ambient");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + offset), MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        // Each subclass screen is paired by index with the description its own callback builds
        // from the same tags.
        Class<?>[] others = { Audioplayer_1586611981_aff75d055a.class, Audioplayer_1586612204_97133e0af5.class,
                Audioplayer_1586612923_9cac3354b3.class, Audioplayer_1586613368_efa7557a18.class };
        String[] descriptions = { "Genre: Ambient", "Title in the file: Tone", "A short bundled tone", "A short bundled tone" };
        try (TestSupport.Server bad = new TestSupport.Server()) {
            // An empty status page, which StreamInfoTask rejects as a bad response.
            bad.serve("/7.html", 200, "text/html", new byte[0]);
            for (int i = 0; i < others.length; i++) {
                @SuppressWarnings("unchecked")
                ActivityController<Audioplayer_1586613152_a535c9d3db> controller = start((Class<? extends Audioplayer_1586613152_a535c9d3db>) others[i]);
                row(0).performClick();
                host.runUntil(() -> host.audio.get().isPlaying() && "Morning Tone".equals(text(R.id.track_title)));
                // Each screen creates its own callback class, named after the screen class with
                // _TrackMetadataCallback appended.
                assertEquals(others[i].getName() + "_TrackMetadataCallback", screen.createTrackMetadataCallback(item(0)).getClass().getName());

                contextMenu(0, "Track info");
                host.runUntil(() -> screen.showingTrackInfo);
                assertEquals("Test Ensemble", screen.trackArtist);
                assertEquals(descriptions[i], screen.trackDescription);

                // Row 2 is pointed at the bad server anew for each screen.
                item(2).uri = bad.url("/live");
                contextMenu(2, "Track info");
                host.runUntil(() -> screen.lastBadHtml != null);
                assertEquals(bad.url("/live"), screen.lastBadHtml); // the screen's own StreamInfoCallback
                host.runUntil(() -> "Unable to get track info".equals(ShadowToast.getTextOfLatestToast())); // its TrackInfoFailure
                // Without a reset, the next screen's wait for this toast text would pass at once
                // on this screen's toast.
                ShadowToast.reset();
                // Destroying here keeps only one screen registered for broadcasts at a time;
                // tearDown skips it because it is already destroyed.
                controller.pause().stop().destroy();
            }
        }
    }
}

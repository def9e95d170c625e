/*
 * Drives AudioService entirely through start-command intents under Robolectric, then checks the
 * broadcasts it sends, its getters and the shared Playlist's index and saved player state. Each
 * test builds the service fresh in setUp, hands it a five-track playlist built from the resource
 * arrays, and registers a recorder for the state, now-playing and error broadcasts. Playback is
 * simulated, so every source reports a 1000 ms duration. Time is advanced by idling the main
 * looper rather than by waiting.
 */
package com.ixlerel.dev14664.app669053;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** AudioService plays a playlist through its intents (Robolectric's MediaPlayer). */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Common prefix for the service's actions, extras and broadcasts; the tests join it with each
     * suffix.
     */
    private static final String P = "com.ixlerel.dev14664.app669053.";

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;
    private TestSupport.Recorder recorder;

    @Before
    public void setUp() {
        // Every source is given a 1000 ms duration and a preparation delay of 0, so preparing
        // completes on the next looper pass and a track ends once 1000 ms of looper time have
        // passed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildService(AudioService.class).create();
        service = controller.get();
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
        builder.storageName = "Audioplayer_1586613152_a535c9d3db/playlist_4";
        playlist = builder.withResources(context, R.array.Audioplayer_1586613152_a535c9d3db_track_files,
                R.array.Audioplayer_1586613152_a535c9d3db_track_titles,
                R.array.Audioplayer_1586613152_a535c9d3db_track_descriptions,
                R.array.Audioplayer_1586613152_a535c9d3db_track_types).build();
        service.setPlaylist(playlist);
        // Only these three broadcast actions are recorded, so stateBroadcasts and the received
        // list see nothing else.
        recorder = new TestSupport.Recorder(P + "broadcast.STATE_CHANGED", P + "broadcast.NOW_PLAYING_TEXT_CHANGED", P + "broadcast.ERROR");
    }

    private void send(String action, int index) {
        // The track index is sent with every action, including those such as pause that have no
        // use for it. The start id of 1 is reused on every call.
        controller.withIntent(new Intent(action, null, context, AudioService.class).putExtra(P + "extra.TRACK_INDEX", index)).startCommand(0, 1);
        // Runs the work the command posted, so its broadcasts and state changes are visible when
        // the caller's assertions run.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Keeps only the STATE extra of the state-change broadcasts, in the order they arrived.
     */
    private List<String> stateBroadcasts() {
        List<String> result = new ArrayList<>();
        for (Intent intent : recorder.received) {
            if (intent.getAction().endsWith("STATE_CHANGED"))
                result.add(intent.getStringExtra(P + "extra.STATE"));
        }
        return result;
    }

    private void finishTrack() {
        // 1100 ms of looper time passes the 1000 ms duration set in setUp, so the current track
        // completes and the service applies its end-of-track rule.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsTheChosenTrackAndFollowsTheControls() {
        send(service.getPlayAction(), 1);
        assertEquals(Arrays.asList("Preparing", "Playing"), stateBroadcasts());
        // The first recorded broadcast already carries the chosen track's title as its now-playing
        // text.
        assertEquals("Evening Chime", recorder.received.get(0).getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        assertEquals("Evening Chime", service.getCurrentTitle());
        assertEquals(1000, service.getDuration());
        assertTrue(service.getPosition() >= 0);

        send(service.getPauseAction(), 0);
        assertTrue(service.isPaused());
        send(service.getPlayAction(), 1);
        assertTrue(service.isPlaying());
        assertEquals(1, playlist.getCurrentIndex());

        // Next from index 1 lands on index 2, the live entry, so the service reports streaming.
        send(service.getNextAction(), 0);
        assertEquals("Example Radio", service.getCurrentTitle());
        assertTrue(service.isStreaming());
        send(service.getPrevAction(), 0);
        send(service.getPrevAction(), 0);
        assertEquals(0, playlist.getCurrentIndex());

        send(service.getStopAction(), 0);
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        // After stop the position reads -1, and the stopped state is also written back into the
        // playlist.
        assertEquals(-1, service.getPosition());
        assertEquals(AudioService.PlaybackState.Stopped, playlist.playerState);
    }

    @Test
    public void endOfTheLastTrackFollowsTheRepeatMode() {
        // Index 4 is the last of the five tracks, so its completion reaches the end of the list.
        send(service.getPlayAction(), 4);
        finishTrack();
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState()); // OFF

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 4);
        finishTrack();
        assertTrue(service.isPlaying());
        assertEquals(4, playlist.getCurrentIndex());

        // No new play is sent here: the track restarted under ONE_TRACK is still playing, and
        // finishing it under ALL_TRACKS wraps from 4 to 0.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        finishTrack();
        assertTrue(service.isPlaying());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleDecidesTheNextTrack() {
        playlist.mode = Playlist.PlaylistMode.SHUFFLE;
        playlist.shuffle();
        playlist.advance(Playlist.AdvanceReason.MANUAL); // the first track of the shuffled order
        send(service.getPlayAction(), playlist.getCurrentIndex());
        List<Integer> order = new ArrayList<>();
        // The loop ends once the service stops on its own. With the default repeat mode that
        // happens after the shuffled order is used up, so five distinct indices mean each track
        // played exactly once.
        while (service.isPlaying()) {
            order.add(playlist.getCurrentIndex());
            finishTrack();
        }
        assertEquals(5, order.size());
        assertEquals(5, order.stream().distinct().count());
    }

    @Test
    public void aSourceThatCannotBeOpenedBroadcastsError() throws Exception {
        // Replaces the setUp playlist with one asset entry whose file cannot be opened.
        service.setPlaylist(new Playlist.PlaylistBuilder("broken", "Broken")
                .addTracks(new String[] { "missing.ogg" }, new String[] { "Missing" }, new String[0], new String[] { "ASSET" })
                .build());
        send(service.getPlayAction(), 0);
        // The error message names the file that failed, and playback ends in the stopped state.
        Intent error = recorder.await(P + "broadcast.ERROR");
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("missing.ogg"));
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
    }
}

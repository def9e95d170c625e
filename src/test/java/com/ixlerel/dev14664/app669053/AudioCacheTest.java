/*
 * Drives AudioCacheService through its start intents under Robolectric against a local HTTP
 * server, with a Recorder collecting the broadcasts that it and FileDownloader send. Robolectric
 * only records the services the app starts, so runNextService builds and starts each one in turn.
 * The tests mix that with direct onStartCommand calls and poll for results that arrive later. The
 * cache-map registry is static, so setUp clears the two file names used before each test.
 */
package com.ixlerel.dev14664.app669053;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** AudioCacheService with its loader, saver and updater, and FileDownloader. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    /**
     * Prefix of every action and extra name that the service and the downloader use.
     */
    private static final String P = "com.ixlerel.dev14664.app669053.";
    /**
     * The 23 bytes /a.ogg serves; downloads are compared with it byte for byte, and the reported
     * total with its length.
     */
    private static final byte[] AUDIO = "OggS fake audio payload".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private TestSupport.Server server;
    private TestSupport.Recorder recorder;
    /**
     * Every controller built here, destroyed in tearDown.
     */
    private final List<ServiceController<AudioCacheService>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Null removes the map registered under that name, as the restore test shows by waiting
        // for findCacheMap to turn non-null after the same call.
        AudioCacheService.registerCacheMap("audio_cache.dat", null); // the registry is static
        AudioCacheService.registerCacheMap("old_cache.dat", null);
        // /page.ogg has an audio file name but a text/html type, which the downloader refuses.
        server = new TestSupport.Server().serve("/a.ogg", 200, "audio/ogg", AUDIO)
                .serve("/page.ogg", 200, "text/html; charset=utf-8", "<html/>".getBytes());
        recorder = new TestSupport.Recorder(P + "AudioCache.broadcast.DOWNLOADED", P + "AudioCache.broadcast.ALREADY_IN_CACHE",
                P + "AudioCache.broadcast.DELETED", P + "AudioCache.broadcast.ERROR", P + "AudioCache.broadcast.LOADED",
                P + "AudioCache.broadcast.SAVED", P + "FileDownloader.broadcast.PROGRESS", P + "FileDownloader.broadcast.ERROR",
                P + "FileDownloader.broadcast.CANCELLED");
    }

    @After
    public void tearDown() {
        // receivers stay registered with the process-wide LocalBroadcastManager until destroyed
        for (ServiceController<AudioCacheService> service : services)
            service.destroy();
        server.close();
    }

    private AudioCacheService cacheService(Intent intent) {
        ServiceController<AudioCacheService> service = Robolectric.buildService(AudioCacheService.class, intent).create();
        services.add(service);
        // An intent is delivered, as start id 1, only when one is given; with null the service is
        // just created.
        return intent != null ? service.startCommand(0, 1).get() : service.get();
    }

    private AudioCacheService cacheService(String action, String uri) {
        return cacheService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", uri));
    }

    /** Plays the system's part: starts the next service the app asked for, with its intent. */
    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> runNextService() throws Exception {
        // Takes the oldest start request not yet taken, so calls must follow the requests in
        // order; with none left the intent is null and this throws.
        Intent intent = shadowOf(app).getNextStartedService();
        // The class comes from the intent's component, so this serves the downloader, loader,
        // saver or any other service the app starts.
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    @Test
    public void downloadsThenFindsItInTheCacheThenDeletes() throws Exception {
        String uri = server.url("/a.ogg");
        AudioCacheService service = cacheService("DOWNLOAD", uri);
        // The item is queued as soon as the request is taken, before the downloader has run.
        assertEquals(CacheItem.CacheStatus.QUEUED, service.getCacheItem(uri).status);
        runNextService();
        Intent downloaded = recorder.await(P + "AudioCache.broadcast.DOWNLOADED");
        File file = new File(downloaded.getStringExtra(P + "extra.TO_PATH"));
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, service.getCacheItem(uri).status);
        assertTrue(service.isCached(uri));
        Intent progress = recorder.await(P + "FileDownloader.broadcast.PROGRESS");
        // The progress total equals the 23 bytes served.
        assertEquals(AUDIO.length, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));

        service.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", uri), 0, 2);
        assertEquals(file.getPath(), recorder.await(P + "AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertTrue(shadowOf(service).isForegroundStopped()); // no download notification for it

        service.onStartCommand(new Intent(P + "AudioCache.action.DELETE").putExtra(P + "extra.FROM_URI", uri), 0, 3);
        recorder.await(P + "AudioCache.broadcast.DELETED");
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * time so posted broadcasts are handled; the closing assertEquals shows the last status seen
     * if the wanted one never came.
     */
    private static void awaitStatus(AudioCacheService service, String uri, CacheItem.CacheStatus status) throws Exception {
        for (int i = 0; i < 500 && service.getCacheItem(uri).status != status; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(status, service.getCacheItem(uri).status);
    }

    @Test
    public void cancelStopsARunningDownloadAndKeepsTheQueue() throws Exception {
        // requested shows that the server got the request; release holds the handler until the
        // cancel has been sent.
        CountDownLatch requested = new CountDownLatch(1), release = new CountDownLatch(1);
        server.http.createContext("/slow.ogg", exchange -> {
            requested.countDown();
            exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
            // Announcing 20000 bytes but writing only 10000 and then waiting keeps the transfer
            // mid-body, so the cancel hits a running download with a partial file.
            exchange.sendResponseHeaders(200, 20000);
            exchange.getResponseBody().write(new byte[10000]);
            exchange.getResponseBody().flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.getResponseBody().write(new byte[10000]);
            exchange.close();
        });
        // last differs from queued only by a query, so it is a new cache key that the same /a.ogg
        // handler still serves.
        String uri = server.url("/slow.ogg"), queued = server.url("/a.ogg"), last = queued + "?again";
        AudioCacheService service = cacheService("DOWNLOAD", uri);
        ServiceController<? extends Service> downloader = runNextService();
        assertTrue(requested.await(10, TimeUnit.SECONDS)); // the transfer is running
        // Queues a second download, whose start request goes to the same downloader instance as
        // start id 2.
        service.download(queued);
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // The cancel also reaches the downloader as a start request, delivered as id 3.
        service.cancelDownload(uri);
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        if (shadowOf(downloader.get()).isStoppedBySelf())
            downloader.destroy(); // what the system does after a stopSelf()
        // Letting the handler finish unblocks the transfer so the cancelled download can wind up.
        release.countDown();
        awaitStatus(service, uri, CacheItem.CacheStatus.CANCELLED);
        File part = new File(service.getFilePath(uri));
        // The partial file is not removed at once, so its absence is polled for up to about five
        // seconds.
        for (int i = 0; i < 500 && part.exists(); i++)
            Thread.sleep(10);
        assertFalse(part.exists());
        awaitStatus(service, queued, CacheItem.CacheStatus.DOWNLOADED); // the queue goes on
        // Among the recorded actions only FileDownloader's CANCELLED ends this way, so exactly one
        // cancel was broadcast.
        assertEquals(1, recorder.received.stream().filter(i -> i.getAction().endsWith("CANCELLED")).count());

        // a cancel of nothing in particular, then one more download: neither cancel is a download
        downloader.withIntent(new Intent(FileDownloader.ACTION_CANCEL)).startCommand(0, 4);
        service.download(last);
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 5);
        awaitStatus(service, last, CacheItem.CacheStatus.DOWNLOADED);
        assertEquals(CacheItem.CacheStatus.CANCELLED, service.getCacheItem(uri).status);
        // The filter matches both the AudioCache and the FileDownloader ERROR actions.
        assertTrue(recorder.received.stream().noneMatch(i -> i.getAction().endsWith("ERROR")));
    }

    @Test
    public void refusedMimeTypeAndMissingFileAreErrors() throws Exception {
        String uri = server.url("/page.ogg");
        AudioCacheService service = cacheService("DOWNLOAD", uri);
        runNextService();
        assertTrue(recorder.await(P + "FileDownloader.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
        recorder.await(P + "AudioCache.broadcast.ERROR");
        assertEquals(CacheItem.CacheStatus.ERROR, service.getCacheItem(uri).status);

        // Clearing makes the awaits below wait for the second failure instead of finding the first
        // one's broadcasts.
        recorder.received.clear();
        // No handler serves /none.ogg, so the JDK server answers 404.
        service.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", server.url("/none.ogg")), 0, 2);
        runNextService();
        assertTrue(recorder.await(P + "FileDownloader.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
    }

    @Test
    public void savedCacheIsRestoredByANewService() throws Exception {
        String uri = server.url("/a.ogg");
        AudioCacheService service = cacheService("DOWNLOAD", uri);
        runNextService();
        recorder.await(P + "AudioCache.broadcast.DOWNLOADED");
        // SAVE_CACHE starts another service that writes the map to the named file and broadcasts
        // SAVED.
        service.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "audio_cache.dat"), 0, 2);
        runNextService();
        recorder.await(P + "AudioCache.broadcast.SAVED");
        // Dropping the registered map leaves only the saved file, as a new process would find it.
        AudioCacheService.registerCacheMap("audio_cache.dat", null);

        Intent load = new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "audio_cache.dat");
        AudioCacheService restarted = cacheService(load);
        runNextService();
        // The loaded map shows up in the registry some time after the loader runs, so this polls
        // for up to about five seconds.
        for (int i = 0; i < 500 && AudioCacheService.findCacheMap("audio_cache.dat") == null; i++)
            Thread.sleep(10);
        // Selecting the file makes the restored map the one that isCached and getCacheItem read.
        restarted.setCurrentFile("audio_cache.dat");
        assertTrue(restarted.isCached(uri));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, restarted.getCacheItem(uri).status);
    }

    @Test
    public void mergeAndDeleteFoldsAnOldCacheFileIn() throws Exception {
        // An old cache file with one downloaded entry, written in the format the service loads.
        AudioCacheMap old = new AudioCacheMap(1024, null);
        old.setFileName("http://old.invalid/x.ogg", "x.ogg");
        old.setDownloaded("http://old.invalid/x.ogg", true);
        old.save(app, "old_cache.dat");

        // Created without a start intent, so nothing is delivered yet.
        AudioCacheService service = cacheService((Intent) null);
        service.setCurrentFile("audio_cache.dat");
        // setCurrentFile asked for its loader first; that request has to be taken off the queue so
        // the next call gets the merge's loader.
        runNextService(); // the current file's loader: not found yet
        // A pin made before the merge must survive it, as the isCached check for y.ogg shows.
        service.setPinned("http://new.invalid/y.ogg", true);
        service.mergeAndDeleteLoad("old_cache.dat");
        runNextService();
        recorder.await(P + "AudioCache.broadcast.LOADED");
        assertTrue(service.isCached("http://old.invalid/x.ogg"));
        assertTrue(service.isCached("http://new.invalid/y.ogg"));
        // The deletion comes some time after LOADED, so it is polled for while the main looper is
        // idled.
        File oldFile = app.getFileStreamPath("old_cache.dat");
        for (int i = 0; i < 500 && oldFile.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse(oldFile.exists());
        // The service also records a notfound_ flag for the merged file name in its own
        // preferences.
        assertTrue(app.getSharedPreferences("AudioCacheService", 0).getBoolean("notfound_old_cache.dat", false));
    }
}

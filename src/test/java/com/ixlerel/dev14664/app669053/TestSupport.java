/*
 * Supplies three helpers that tests combine around shared Robolectric state: the application's
 * started-service queue and the main looper. Server answers HTTP requests on a free local port
 * with fixed replies, and url() turns a path into an address the app can fetch. Host stands in for
 * the system: it binds one AudioService and drains the started-service queue. runUntil interleaves
 * looper frames with that draining until a condition holds. Recorder listens on
 * LocalBroadcastManager and polls the looper until a wanted action has been received.
 */
package com.ixlerel.dev14664.app669053;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helpers: a local HTTP server and a recorder of local broadcasts. */
final class TestSupport {

    private TestSupport() {
    }

    /** Serves fixed answers on 127.0.0.1. */
    static final class Server implements AutoCloseable {
        final HttpServer http;

        Server() throws IOException {
            // Port 0 lets the system pick a free port; url() reads it back. A backlog of 0 means
            // the system default.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.start();
        }

        /**
         * Returns this so routes can be chained. HttpServer matches contexts by longest path
         * prefix, and creating the same path twice throws.
         */
        Server serve(String path, int code, String type, byte[] body) {
            http.createContext(path, exchange -> {
                // Headers have to be set before sendResponseHeaders, which sends them. For an
                // empty body the length 0 means chunked encoding in HttpServer, not a fixed empty
                // length.
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(code, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            return this;
        }

        String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            // A delay of 0 stops the server without waiting for exchanges still in progress.
            http.stop(0);
        }
    }

    /**
     * Plays the system's part for the app: AudioService is bound to whoever binds it, and the
     * services the app starts are started with their intents (AudioService's go to the one
     * instance). Every track plays for ten minutes.
     */
    static final class Host {
        final Application app = RuntimeEnvironment.getApplication();
        /**
         * One controller is created for the Host's whole life, so every bind and every
         * AudioService start reaches the same instance.
         */
        final ServiceController<AudioService> audio;
        /**
         * Every intent drained by runStartedServices, in the order the app started them.
         */
        final List<Intent> started = new ArrayList<>();

        Host() {
            // Every data source reports a duration of 600000 ms, ten minutes, and a preparation
            // delay of 0.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
            audio = Robolectric.buildService(AudioService.class).create();
            // Any bindService for AudioService gets the binder of the instance created just above.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.get().onBind(null));
        }

        @SuppressWarnings("unchecked")
        void runStartedServices() throws Exception {
            // The queue is read until empty, so services started during another service's start
            // command run in the same pass.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(intent);
                // The intent must name a component, or getComponent() gives null and this line
                // throws.
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // AudioService's start id is the count of intents seen so far, so it grows with
                // each start. Other services get a fresh instance each time, always with start id
                // 1.
                if (cls == AudioService.class)
                    audio.withIntent(intent).startCommand(0, started.size());
                else
                    Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        }

        /** Runs the main looper (a frame at a time) and the started services until done holds. */
        void runUntil(BooleanSupplier done) throws Exception {
            // At most 1000 rounds, each advancing the clock by 16 ms and sleeping 10 ms of real
            // time, before the timeout.
            for (int i = 0; i < 1000; i++) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                runStartedServices();
                // A second idle without advancing the clock runs work that the started services
                // just posted.
                ShadowLooper.idleMainLooper();
                if (done.getAsBoolean())
                    return;
                // The real sleep gives other threads, such as the HTTP server's, time to answer.
                Thread.sleep(10);
            }
            throw new AssertionError("timed out");
        }
    }

    /** Records the local broadcasts whose action is one of the given ones. */
    static final class Recorder extends BroadcastReceiver {
        final List<Intent> received = new ArrayList<>();

        Recorder(String... actions) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions)
                filter.addAction(action);
            // The default category lets broadcasts that carry CATEGORY_DEFAULT match; broadcasts
            // with no category match anyway.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every match is kept, so await also finds broadcasts that arrived before it was
            // called.
            received.add(intent);
        }

        /** Waits (running the main looper) until a broadcast with this action arrives. */
        Intent await(String action) throws InterruptedException {
            // Up to 1000 rounds of 10 ms each, about ten seconds of real time before failing.
            for (int i = 0; i < 1000; i++) {
                ShadowLooper.idleMainLooper();
                for (Intent intent : received) {
                    if (intent.getAction().equals(action))
                        return intent;
                }
                Thread.sleep(10);
            }
            throw new AssertionError("no broadcast " + action + " in " + received);
        }
    }
}

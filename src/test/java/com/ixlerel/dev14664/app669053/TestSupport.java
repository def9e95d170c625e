package com.ixlerel.dev14664.app669053;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: a local HTTP server and a recorder of local broadcasts. */
final class TestSupport {

    private TestSupport() {
    }

    /** Serves fixed answers on 127.0.0.1. */
    static final class Server implements AutoCloseable {
        final HttpServer http;

        Server() throws IOException {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.start();
        }

        Server serve(String path, int code, String type, byte[] body) {
            http.createContext(path, exchange -> {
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
            http.stop(0);
        }
    }

    /** Records the local broadcasts whose action is one of the given ones. */
    static final class Recorder extends BroadcastReceiver {
        final List<Intent> received = new ArrayList<>();

        Recorder(String... actions) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions)
                filter.addAction(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }

        /** Waits (running the main looper) until a broadcast with this action arrives. */
        Intent await(String action) throws InterruptedException {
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

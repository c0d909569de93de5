/*
 * Helpers for tests that need real HTTP traffic and background work. serve starts a JDK HttpServer
 * on the loopback address, url builds a link to it, and idleUntil drains the main looper and
 * sleeps in turn until a condition holds.
 */
package com.lormerex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** A server on this machine, and a wait for work that ends on the main looper. */
public final class TestSupport {

    /** Answers a GET of path with body and status 200, any other path with 404. */
    public static HttpServer serve(int port, String path, byte[] body) throws IOException {
        // Port 0 asks the system for a free port; url then reads the real port back from the bound
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals(path);
            // A length of -1 tells the server to send no body, so 404 replies are empty.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each make up the limit; time spent idling is not counted.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}

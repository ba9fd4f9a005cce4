package com.pridemex.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import api.ApiServer;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Class rule: the API stand-in on 127.0.0.1, with the app pointed at it through api.url.
 */
public class ApiStandIn extends ExternalResource {

    private ApiServer api;
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        // The path is relative, so it resolves against the working directory the tests run from.
        api = new ApiServer(Paths.get("stubs/api/organizations.csv"));
        // Port 0 picks a free port; api.url is built from the port actually bound.
        server = api.start(0);
        System.setProperty("api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/l");
    }

    @Override
    protected void after() {
        server.stop(0);
        System.clearProperty("api.url");
    }

    public ApiServer api() {
        return api;
    }

    /** Runs the main looper until the condition holds, while worker threads do their part. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}

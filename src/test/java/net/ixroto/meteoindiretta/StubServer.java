package net.ixroto.meteoindiretta;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubserver.WeatherServer;

/** Starts the stub weather server once for the tests, and waits for the app's background work. */
final class StubServer {
    static final int PORT = 8089;
    static final WeatherServer SERVER = new WeatherServer(Paths.get("stubs/server/data"));

    private StubServer() {
    }

    static synchronized void start() throws IOException {
        try (Socket probe = new Socket("localhost", PORT)) {
            // already answering
        } catch (IOException notRunning) {
            SERVER.start(PORT);
        }
    }

    /** The server's own answer, as the app would get it. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> answer(String script, String... keysAndValues) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return (List<Map<String, Object>>) SERVER.answer(script, params, "http://localhost:" + PORT + "/img/");
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work in the background. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** How many times the app has asked the server for an address that holds this text. */
    static long requestsFor(String part) {
        return new ArrayList<String>(SERVER.requests()).stream().filter(request -> request.contains(part)).count();
    }

    /** Waits until the app has asked the server for an address that holds this text. */
    static void waitForRequest(String part) {
        waitUntil(() -> requestsFor(part) > 0);
    }
}

/*
 * Calls DMAPIManager.callApi against the stub server and checks the returned map's result, payload
 * and errorDescription. Offline cases give the Robolectric ConnectivityManager no active network.
 * Unreachable or broken servers replace StubServer.SERVER, and finally restarts it on
 * StubServer.PORT for later tests. Every call() uses the same cache key, so MILANO and ROMA share
 * one entry: hard cache is expected to keep the first answer, soft cache the latest. The last two
 * tests check C_F's response-code range and MD5 format directly.
 */
package net.ixroto.meteoindiretta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DMAPIManager.callApi's result codes and cache modes, and the C_F rules they use. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {
    /**
     * The tests expect lid 9 to answer with id_comune 9 and lid 7 with 7, which is how the cache
     * tests tell which answer came back.
     */
    private static final String MILANO = "get_meteo.php?tipo=1&lid=9";
    private static final String ROMA = "get_meteo.php?tipo=1&lid=7";
    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private Map<String, Object> call(String api, int mode) {
        // Every call uses the cache key "key" and no parameters, so two different APIs land on the
        // same cache entry.
        return DMAPIManager.callApi(context, api, "key", new ArrayList<NameValuePair>(), mode, true);
    }

    private void offline() {
        // The tests count a null active network as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String comuneOf(Map<String, Object> response) throws Exception {
        JSONObject payload = (JSONObject) response.get("payload");
        // Takes the first day key the payload yields, then its "00" entry; for MILANO this gives
        // id_comune "9".
        JSONObject day = payload.getJSONObject(payload.keys().next());
        return day.getJSONObject("00").getString("id_comune");
    }

    @Test
    public void onlineCallsGiveTheServersCodeAndPayload() {
        Map<String, Object> ok = call("get_data.php?op=get_satelliti", C.MODE_NON_CACHABLE);
        assertEquals(200, ok.get("result"));
        assertTrue(((JSONArray) ok.get("payload")).length() > 0);

        Map<String, Object> unknown = call("get_data.php?op=unknown", C.MODE_NON_CACHABLE);
        assertEquals(404, unknown.get("result"));
        assertNull(unknown.get("payload"));

        // An image path gets the server's 200 but a null payload.
        Map<String, Object> image = call("img/a.png", C.MODE_NON_CACHABLE);
        assertEquals(200, image.get("result"));
        assertNull(image.get("payload"));
    }

    @Test
    public void anUnreachableServerGivesTheIoErrorCode() throws Exception {
        // With the shared server stopped, the connection fails; finally restarts it on the same
        // port for the other tests.
        StubServer.SERVER.stop();
        try {
            Map<String, Object> response = call(MILANO, C.MODE_NON_CACHABLE);
            assertEquals(C.COMMON_IOERROR, response.get("result"));
            assertEquals("Unavailable", response.get("errorDescription"));
            assertNull(response.get("payload"));
        } finally {
            StubServer.SERVER.start(StubServer.PORT);
        }
    }

    @Test
    public void cachedCallsOfAListOrOfABrokenAnswerGiveACode() throws Exception {
        Map<String, Object> list = call("get_data.php?op=get_satelliti", C.MODE_HARD_CACHABLE);
        assertEquals(200, list.get("result"));
        assertTrue(((JSONArray) list.get("payload")).length() > 0);

        StubServer.SERVER.stop();
        // Answers every path with truncated JSON, so parsing fails and the soft-cached call is
        // expected to report C.COMMON_IOERROR with no payload.
        HttpServer broken = HttpServer.create(new InetSocketAddress(StubServer.PORT), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "{\"00\": {".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            Map<String, Object> response = call(MILANO, C.MODE_SOFT_CACHABLE);
            assertEquals(C.COMMON_IOERROR, response.get("result"));
            assertNull(response.get("payload"));
        } finally {
            // stop(0) closes at once, freeing the port before StubServer.SERVER starts on it
            // again.
            broken.stop(0);
            StubServer.SERVER.start(StubServer.PORT);
        }
    }

    @Test
    public void nonCachableOfflineGivesMinusOne() {
        offline();
        Map<String, Object> response = call(MILANO, C.MODE_NON_CACHABLE);
        // A non-cachable call with no network is expected to give -1 and no payload.
        assertEquals(-1, response.get("result"));
        assertNull(response.get("payload"));
    }

    @Test
    public void hardCacheAnswersFromTheCacheOnceFilled() throws Exception {
        assertEquals("9", comuneOf(call(MILANO, C.MODE_HARD_CACHABLE)));
        // same key: the cached answer comes back, online or not
        assertEquals("9", comuneOf(call(ROMA, C.MODE_HARD_CACHABLE)));
        offline();
        Map<String, Object> cached = call(ROMA, C.MODE_HARD_CACHABLE);
        // Offline, the hard-cached entry still answers with 200 and MILANO's payload, id_comune 9,
        // even though ROMA was requested.
        assertEquals(200, cached.get("result"));
        assertEquals("9", comuneOf(cached));
    }

    @Test
    public void hardCacheOfflineWithNothingCachedHasNoPayload() {
        offline();
        Map<String, Object> response = call(MILANO, C.MODE_HARD_CACHABLE);
        // The result is still 200; only the null payload shows that nothing was cached.
        assertEquals(200, response.get("result"));
        assertNull(response.get("payload"));
    }

    @Test
    public void softCacheRefreshesOnlineAndAnswersFromTheCacheOffline() throws Exception {
        assertEquals("9", comuneOf(call(MILANO, C.MODE_SOFT_CACHABLE)));
        // Soft mode overwrites the shared entry, so after the ROMA call it holds id_comune 7.
        assertEquals("7", comuneOf(call(ROMA, C.MODE_SOFT_CACHABLE)));
        offline();
        Map<String, Object> cached = call(MILANO, C.MODE_SOFT_CACHABLE);
        assertEquals(200, cached.get("result"));
        // Asking for MILANO offline returns the last stored answer, which is ROMA's 7.
        assertEquals("7", comuneOf(cached));
    }

    @Test
    public void controlResponseAcceptsTwoAndThreeHundreds() {
        // 199 and 400 sit just outside the range and 200 and 399 just inside; -1, the offline
        // code, is rejected too.
        assertFalse(C_F.controlResponse(199));
        assertTrue(C_F.controlResponse(200));
        assertTrue(C_F.controlResponse(399));
        assertFalse(C_F.controlResponse(400));
        assertFalse(C_F.controlResponse(-1));
    }

    @Test
    public void doMD5GivesLowerCaseHexWithLeadingZeros() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", C_F.doMD5(""));
        // Each digest must be 32 lower-case hex characters; bytes below 0x10, such as the 01 near
        // the start of the abc digest, keep their leading zero.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", C_F.doMD5("abc"));
    }
}

/*
 * Checks what GetComuneWebcam, GetSatelliti, GetRadarList and GetRadarIta put in the intents they
 * broadcast. Each test runs one task through Screens.broadcastOf with the action it should
 * broadcast, then reads resultCode and the serializable list extras. Expected values come from
 * StubServer.answer for the same query and are compared field by field at equal indexes, so the
 * order of the server's rows matters. The failure cases remove the active network through
 * Robolectric's ConnectivityManager shadow.
 */
package net.ixroto.meteoindiretta;

import static net.ixroto.meteoindiretta.Screens.broadcastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Radar;
import net.ixroto.meteoindiretta.data.RadarItem;
import net.ixroto.meteoindiretta.data.Satellite;
import net.ixroto.meteoindiretta.data.Webcam;
import net.ixroto.meteoindiretta.threads.GetComuneWebcam;
import net.ixroto.meteoindiretta.threads.GetRadarIta;
import net.ixroto.meteoindiretta.threads.GetRadarList;
import net.ixroto.meteoindiretta.threads.GetSatelliti;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the webcam, satellite and radar tasks read the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class ImagesRulesTest {
    /**
     * Set in setUp, and passed to every task as its Context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void webcamsCarryTheirImageAndCoordinates() {
        // Comune 7 is expected to give exactly one webcam.
        Intent answer = broadcastOf(C.GET_WEBCAM, () -> new GetComuneWebcam(app, 7).execute());

        // The default of 0 means an intent with no resultCode fails here rather than passing by
        // accident.
        assertEquals(200, answer.getIntExtra("resultCode", 0));
        List<Webcam> webcams = (ArrayList<Webcam>) answer.getSerializableExtra("webcams");
        assertEquals(1, webcams.size());
        assertEquals("colosseo", webcams.get(0).get_name());
        // Only the prefix is compared, so whatever follows webcam_103_ in the image URL is not
        // pinned.
        assertTrue(webcams.get(0).get_image().startsWith("http://localhost:8089/img/webcam_103_"));
        // A delta of 0 demands exact equality with the parsed coordinate.
        assertEquals(41.8902, webcams.get(0).get_latitude(), 0);
        assertEquals(12.4922, webcams.get(0).get_longitude(), 0);
    }

    @Test
    public void aComuneWithoutWebcamsGivesAnEmptyList() {
        Intent answer = broadcastOf(C.GET_WEBCAM, () -> new GetComuneWebcam(app, 21).execute());

        assertEquals(200, answer.getIntExtra("resultCode", 0));
        // The extra must be present even when empty, or the cast and size() would fail; an empty
        // answer still reports 200.
        assertEquals(0, ((ArrayList<?>) answer.getSerializableExtra("webcams")).size());
    }

    @Test
    public void anErrorAnswerCarriesNoWebcams() {
        // Setting the active network to null makes the request fail; the task must then report -1
        // and leave the webcams extra out altogether.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent answer = broadcastOf(C.GET_WEBCAM, () -> new GetComuneWebcam(app, 9).execute());

        assertEquals(-1, answer.getIntExtra("resultCode", 0));
        assertFalse(answer.hasExtra("webcams"));
    }

    @Test
    public void satellitesAndRadarsAreReadInTheServersOrder() throws Exception {
        List<Map<String, Object>> satellites = StubServer.answer("get_data.php", "op", "get_satelliti");
        List<Satellite> read = (ArrayList<Satellite>) broadcastOf(C.GET_SATELLITI, () -> new GetSatelliti(app).execute())
                .getSerializableExtra("satelliti");
        assertEquals(satellites.size(), read.size());
        // The sizes match first, so index i lines up in both lists; img maps to getImg, minitit to
        // getTitle and minidesc to getDescription_short.
        for (int i = 0; i < read.size(); i++) {
            assertEquals(satellites.get(i).get("img"), read.get(i).getImg());
            assertEquals(satellites.get(i).get("minitit"), read.get(i).getTitle());
            assertEquals(satellites.get(i).get("minidesc"), read.get(i).getDescription_short());
        }

        List<Map<String, Object>> radars = StubServer.answer("get_data.php", "op", "get_radar");
        List<RadarItem> radarItems = (ArrayList<RadarItem>) broadcastOf(C.GET_RADARS_LIST, () -> new GetRadarList(app).execute())
                .getSerializableExtra("radarList");
        assertEquals(radars.size(), radarItems.size());
        // Radar items add key on top of the satellite fields, and title rather than minitit
        // supplies the title.
        for (int i = 0; i < radarItems.size(); i++) {
            assertEquals(radars.get(i).get("img"), radarItems.get(i).getImg());
            assertEquals(radars.get(i).get("title"), radarItems.get(i).getTitle());
            assertEquals(radars.get(i).get("minidesc"), radarItems.get(i).getMinidesc());
            assertEquals(radars.get(i).get("key"), radarItems.get(i).getKey());
        }

        List<Map<String, Object>> frames = StubServer.answer("get_data.php", "op", "get_animazione_radar_italia");
        List<Radar> radarFrames = (ArrayList<Radar>) broadcastOf(C.GET_RADARS, () -> new GetRadarIta(app).execute())
                .getSerializableExtra("radars");
        // Exactly five frames are expected, each matched to the row at the same index by ore and
        // url.
        assertEquals(5, radarFrames.size());
        for (int i = 0; i < radarFrames.size(); i++) {
            assertEquals(frames.get(i).get("ore"), radarFrames.get(i).getHour());
            assertEquals(frames.get(i).get("url"), radarFrames.get(i).getUrl());
        }
    }

    @Test
    public void radarFramesOfAFailedRequestAreAnEmptyList() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent answer = broadcastOf(C.GET_RADARS, () -> new GetRadarIta(app).execute());

        // Unlike the webcam case, a failed radar request still carries its extra, as an empty
        // list.
        assertEquals(0, ((ArrayList<?>) answer.getSerializableExtra("radars")).size());
    }
}

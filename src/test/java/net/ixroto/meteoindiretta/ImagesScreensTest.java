/*
 * Drives the webcam, satellite and radar screens as a user would, through the Screens helpers,
 * with StubServer started and the comuni table filled before each test. Each test starts from Home
 * or from an intent, follows the activity it started, waits for a list to fill or for an image
 * request, then checks the text, images and map shown. Clicking a row opens the next screen, and
 * its intent extras or loaded URL are checked too. One test removes the network and expects an
 * error dialog that closes the radar list.
 */
package net.ixroto.meteoindiretta;

import static net.ixroto.meteoindiretta.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.data.Webcam;
import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.fragments.WebcamMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Webcams, satellites and radar, each started as a person would, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ImagesScreensTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The comuni table is filled before each test; the search test needs rows such as Milano
        // and Aosta to exist.
        new Comuni_table(RuntimeEnvironment.getApplication()).addComuni();
    }

    /**
     * Only id and name vary; the Comune always carries "MI" as its province, whatever the id.
     */
    static WebcamList webcamsOf(int id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebcamList.class)
                .putExtra("selected", new Comune(id, name, "MI"));
        return open(WebcamList.class, intent);
    }

    static String loadedUrl(View webView) {
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so this is the
        // address the screen asked to show.
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    @Test
    public void searchCamFindsComuniUnderTheWebcamTabAndOpensTheirWebcams() {
        tapOnHome(R.id.webcamContainer);
        SearchCam search = follow(SearchCam.class);
        ListView list = filledList(search, R.id.comuniNearby);
        assertEquals("Cerca Webcam", text(search, R.id.topTitle));
        assertEquals("Milano (MI)", rowText(list, 0, R.id.search_row_text));
        // On SearchCam the webcam button in the bottom bar is disabled while the search button
        // stays enabled.
        assertFalse(search.findViewById(R.id.babWebcamBtn).isEnabled());
        assertTrue(search.findViewById(R.id.babCercaBtn).isEnabled());

        ((TextView) search.findViewById(R.id.searchComuni)).setText("aost");
        assertEquals("Aosta (AO)", rowText(list, 0, R.id.search_row_text));
        clickRow(list, 0);
        WebcamList webcams = follow(WebcamList.class);
        assertEquals(19, ((Comune) webcams.getIntent().getSerializableExtra("selected")).get_id_comune());
    }

    @Test
    public void webcamListShowsTheComunesWebcamsAndOpensOne() {
        // holdTasks runs before WebcamList opens and leaveAndReturn after it, so the list is
        // checked only once the screen has been left and shown again.
        holdTasks();
        WebcamList webcams = webcamsOf(9, "milano");
        leaveAndReturn();
        ListView list = filledList(webcams, R.id.webcamListView);

        assertEquals("Milano", text(webcams, R.id.webcamListLabel));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("duomo di milano", rowText(list, 0, R.id.webcamName));
        assertEquals("La Darsena e il Naviglio Grande", rowText(list, 1, R.id.webcamDesc));
        // Waits for the stub server to receive the image request for webcam_102_ before the
        // bottom-bar check and the click.
        StubServer.waitForRequest("webcam_102_");
        assertFalse(webcams.findViewById(R.id.babWebcamBtn).isEnabled());

        clickRow(list, 1);
        WebcamDetails details = follow(WebcamDetails.class);
        // Clicking row 1 passes that row's Webcam, named navigli, as the "webcam" extra.
        assertEquals("navigli", ((Webcam) details.getIntent().getSerializableExtra("webcam")).get_name());

        shadowOf(webcams).clickMenuItem(R.id.action_terremoti);
        follow(TerremotiList.class);
    }

    @Test
    public void aComuneWithoutWebcamsSaysSo() {
        final WebcamList webcams = webcamsOf(21, "sesto san giovanni");
        // The label is filled later, so the test waits for its "Al momento" prefix; only the first
        // letter of the name is upper-cased, giving "Sesto san giovanni".
        StubServer.waitUntil(() -> text(webcams, R.id.webcamListLabel).startsWith("Al momento"));

        assertEquals("Al momento non sono state rilevate webcam per Sesto san giovanni", text(webcams, R.id.webcamListLabel));
    }

    @Test
    public void webcamDetailsShowTheImageAndTheMapAndZoom() {
        WebcamList webcams = webcamsOf(9, "milano");
        clickRow(filledList(webcams, R.id.webcamListView), 0);
        WebcamDetails details = follow(WebcamDetails.class);

        // The label joins the name, with its first letter upper-cased, a comma and the
        // description.
        assertEquals("Duomo di milano, Piazza del Duomo vista dalla Galleria", text(details, R.id.webcamImageLabel));
        StubServer.waitForRequest("webcam_101_");
        assertFalse(details.findViewById(R.id.babWebcamBtn).isEnabled());
        // The map is read from the fragment's public field; it must be centred on the webcam at
        // 45.4641, 9.1919 with zoom 10 and one marker titled "webcam".
        GoogleMap map = ((WebcamMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.webcamMapView)).map;
        assertEquals(45.4641, map.getCameraTarget().latitude, 1e-9);
        assertEquals(9.1919, map.getCameraTarget().longitude, 1e-9);
        assertEquals(10, map.getZoom(), 0);
        assertEquals("webcam", map.getMarkers().get(0).getTitle());
        // After turn, the support fragment manager must hold only one fragment, and the new map is
        // centred on the same point.
        details = turn(WebcamDetails.class);
        assertEquals(1, details.getSupportFragmentManager().getFragments().size());
        map = ((WebcamMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.webcamMapView)).map;
        assertEquals(45.4641, map.getCameraTarget().latitude, 1e-9);

        details.findViewById(R.id.webcamImageView).performClick();
        ZoomImage zoom = follow(ZoomImage.class);
        // ZoomImage opened from the webcam image carries type 2 and shows its picture in
        // zoomableImage.
        assertEquals(2, zoom.getIntent().getIntExtra("type", 0));
        final ImageView picture = (ImageView) zoom.findViewById(R.id.zoomableImage);
        // The preloader_meteo drawable shows first, so the wait ends only when a loaded picture
        // replaces it.
        StubServer.waitUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.preloader_meteo);
        // the whole loaded picture shows, fitted to the view's width
        RectF shown = new RectF(0, 0, picture.getDrawable().getIntrinsicWidth(), picture.getDrawable().getIntrinsicHeight());
        // mapRect runs the drawable's bounds through the image matrix; for example, an 800 by 600
        // picture in a 400-wide view maps to 400 by 300, so its width matches the view and its
        // height fits inside.
        picture.getImageMatrix().mapRect(shown);
        assertEquals(picture.getWidth(), shown.width(), 1);
        assertTrue(shown.height() <= picture.getHeight());
        // The top-left button finishes ZoomImage.
        zoom.findViewById(R.id.topLeftBtn).performClick();
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void satellitesAreListedAndOpenZoomed() throws Exception {
        tapOnHome(R.id.satellitiContainer);
        SatellitiList satellites = follow(SatellitiList.class);
        ListView list = filledList(satellites, R.id.satellitiListView);
        List<Map<String, Object>> expected = StubServer.answer("get_data.php", "op", "get_satelliti");

        assertEquals(expected.size(), list.getAdapter().getCount());
        assertEquals("Italia infrarosso", rowText(list, 1, R.id.satelliteName));
        assertEquals("Immagine all'infrarosso sull'Italia", rowText(list, 1, R.id.satelliteDescriptionShort));
        // Waits until the stub server has received the request for the satellite_italia_ir_ image.
        StubServer.waitForRequest("satellite_italia_ir_");

        clickRow(list, 1);
        ZoomImage zoom = follow(ZoomImage.class);
        // A satellite opens in the WebView at its img URL with zoomableImage hidden, unlike the
        // webcam zoom, which uses the ImageView.
        assertEquals(expected.get(1).get("img"), loadedUrl(zoom.findViewById(R.id.webView)));
        assertEquals(View.GONE, zoom.findViewById(R.id.zoomableImage).getVisibility());
    }

    @Test
    public void radarListOpensItalysFramesAndZoomsTheOthers() throws Exception {
        // The radar list is opened from Home's action_radar menu item.
        shadowOf(home()).clickMenuItem(R.id.action_radar);
        RadarList radarList = follow(RadarList.class);
        ListView list = filledList(radarList, R.id.radarListView);
        List<Map<String, Object>> radars = StubServer.answer("get_data.php", "op", "get_radar");
        List<Map<String, Object>> frames = StubServer.answer("get_data.php", "op", "get_animazione_radar_italia");
        assertEquals(radars.size(), list.getAdapter().getCount());
        assertEquals("Nord Italia", rowText(list, 1, R.id.satelliteName));

        // Row 0 opens Radars with Italy's frames, while other rows, such as row 2 below, open
        // ZoomImage.
        clickRow(list, 0);
        holdTasks();
        final Radars italy = follow(Radars.class);
        leaveAndReturn();
        StubServer.waitUntil(() -> radars.get(0).get("img").equals(loadedUrl(italy.findViewById(R.id.radarsImage))));
        // The loop clicks tabs only after no recorded dialog is still showing.
        StubServer.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Tab ids are looked up by name, and tab i is paired with frame row i, so these five tabs
        // must follow the order of the get_animazione_radar_italia rows.
        String[] tabs = {"radarsHour3", "radarsHour6", "radarsHour12", "radarsHour24", "radarsHour48"};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = (TextView) italy.findViewById(italy.getResources().getIdentifier(tabs[i], "id", italy.getPackageName()));
            tab.performClick();
            assertEquals(frames.get(i).get("url"), loadedUrl(italy.findViewById(R.id.radarsImage)));
            // The chosen tab shows black text on white, and radarsCurrent switches to white text.
            assertEquals(Color.BLACK, tab.getCurrentTextColor());
            assertEquals(Color.WHITE, ((ColorDrawable) tab.getBackground()).getColor());
            assertEquals(Color.WHITE, ((TextView) italy.findViewById(R.id.radarsCurrent)).getCurrentTextColor());
        }
        // radarsCurrent brings back row 0's img URL.
        italy.findViewById(R.id.radarsCurrent).performClick();
        assertEquals(radars.get(0).get("img"), loadedUrl(italy.findViewById(R.id.radarsImage)));

        clickRow(list, 2);
        ZoomImage zoom = follow(ZoomImage.class);
        assertEquals(radars.get(2).get("img"), loadedUrl(zoom.findViewById(R.id.webView)));
    }

    @Test
    public void radarListWithoutNetworkSaysSoAndCloses() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RadarList radarList = open(RadarList.class, null);
        // ProgressDialog extends AlertDialog, so the second check keeps a loading dialog from
        // ending the wait early.
        StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.general_error), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs what the button click posted before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(radarList.isFinishing());
    }
}

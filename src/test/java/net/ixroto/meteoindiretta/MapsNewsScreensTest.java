/*
 * Drives the app's map, news and earthquake screens through Robolectric as a person would, against
 * the stub weather server started before each test. Each test opens a screen with the Screens
 * helpers, waits on StubServer until a list or pager fills, then checks the texts shown and the
 * addresses the app asked the server for. follow opens the screen the app last started and pauses
 * the one in front, turn re-creates the screen in front, and holdTasks with leaveAndReturn lets
 * background answers land while a screen is paused.
 */
package net.ixroto.meteoindiretta;

import static net.ixroto.meteoindiretta.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.MappaType;
import net.ixroto.meteoindiretta.data.Terremoto;
import net.ixroto.meteoindiretta.fragments.TerremotoMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Maps, news and earthquakes, each started as a person would, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MapsNewsScreensTest {

    @Before
    public void setUp() throws Exception {
        // StubServer.start only starts the server when nothing answers on its port, so calling it
        // before every test keeps one server running across tests.
        StubServer.start();
    }

    /**
     * Sends the down event, advances the main looper by holdMillis so anything the view posted for
     * a held press runs, then sends the up event stamped holdMillis later.
     */
    static void press(View button, long holdMillis) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(holdMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(0, holdMillis, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void mapsAreListedBySectionAndShownByDayAndHour() {
        tapOnHome(R.id.mappeContainer);
        MappeList mappe = follow(MappeList.class);
        ListView list = filledList(mappe, R.id.mappeListView);
        // Two section headers plus seven map rows: header at 0, three maps at 1 to 3, the second
        // header at 4, and four maps at 5 to 8.
        assertEquals(2 + 7, list.getAdapter().getCount());
        assertEquals("Le più visitate", rowText(list, 0, R.id.headerName));
        assertEquals("Temperature a 2 metri", rowText(list, 1, R.id.generalMapRowName));
        assertEquals("Tutte le mappe", rowText(list, 4, R.id.headerName));

        clickRow(list, 2);
        // Queues the background work of the next screen instead of running it, so leaveAndReturn
        // can deliver it while that screen is paused.
        holdTasks();
        ViewMapType maps = follow(ViewMapType.class);
        // Pauses the map screen, runs its queued tasks, then resumes it, so the pager below must
        // fill from answers that arrived while the screen was not in front.
        leaveAndReturn();
        // Row 2, the first map under the first header, is the map type with id 2, shown below as
        // "Precipitazioni".
        assertEquals(2, ((MappaType) maps.getIntent().getSerializableExtra("mapType")).get_id());
        ViewPager pager = filledPager(maps, R.id.viewMapTypePager);
        // Three pages, one per day starting today; item 0 is today.
        assertEquals(3, pager.getAdapter().getCount());
        View page = currentPage(pager);
        LocalDate today = LocalDate.now();
        assertEquals(ForecastScreensTest.dayText(today), text(page, R.id.mapDateDay) + text(page, R.id.mapDateNumber) + text(page, R.id.mapDateMonth));
        assertEquals("Precipitazioni", text(page, R.id.mapTypeLabel));
        assertEquals("Ora: 00", text(page, R.id.hourIndicator));
        // The image address holds map id, date and two-digit hour, here map 2, today, hour 00.
        StubServer.waitForRequest("mappa_2_" + today + "_00");

        page.findViewById(R.id.nextMap).performClick();
        page.findViewById(R.id.nextMap).performClick();
        // Two "next" taps from hour 00 give 02, and the previous tap below brings it back to 01.
        assertEquals("Ora: 02", text(page, R.id.hourIndicator));
        StubServer.waitForRequest("mappa_2_" + today + "_02");
        page.findViewById(R.id.previousMap).performClick();
        assertEquals("Ora: 01", text(page, R.id.hourIndicator));

        page.findViewById(R.id.mapNextBtn).performClick();
        // The next-day button moves the pager to item 1, tomorrow's page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ForecastScreensTest.dayText(today.plusDays(1)), text(currentPage(pager), R.id.mapDateDay)
                + text(currentPage(pager), R.id.mapDateNumber) + text(currentPage(pager), R.id.mapDateMonth));
        // After the screen is re-created the old views are gone, so the pager is looked up again;
        // it must still show item 1, tomorrow.
        maps = turn(ViewMapType.class);
        pager = filledPager(maps, R.id.viewMapTypePager);
        assertEquals(ForecastScreensTest.dayText(today.plusDays(1)), text(currentPage(pager), R.id.mapDateDay)
                + text(currentPage(pager), R.id.mapDateNumber) + text(currentPage(pager), R.id.mapDateMonth));

        currentPage(pager).findViewById(R.id.mapTypeView).performClick();
        ZoomImage zoom = follow(ZoomImage.class);
        assertEquals(View.VISIBLE, zoom.findViewById(R.id.mapSelector).getVisibility());
        String[] urls = zoom.getIntent().getStringArrayExtra("mapUrls");
        // One image address per hour of the shown day, 0 to 23; index 5 is hour 05 of tomorrow.
        assertEquals(24, urls.length);
        assertTrue(urls[5].endsWith("mappa_2_" + today.plusDays(1) + "_05.png"));
        // holding "next" keeps stepping: at once, after 300 ms, then every 100 ms
        press(zoom.findViewById(R.id.zoomNextMap), 450);
        // With "next" stepping at 0, 300 and 400 ms, a 450 ms hold gives three steps, so the app
        // must ask for hour 03 of tomorrow.
        StubServer.waitForRequest("mappa_2_" + today.plusDays(1) + "_03");
    }

    @Test
    public void mapTypesWithoutTheServerSaySo() throws Exception {
        // Stops the shared server so loading the map types fails with an I/O error.
        StubServer.SERVER.stop();
        AlertDialog error;
        try {
            open(MappeList.class, null);
            error = shownError();
        } finally {
            // Restarted in finally on the same port, so later tests find the server answering even
            // when an assertion above fails.
            StubServer.SERVER.start(StubServer.PORT);
        }
        // Once the error is shown, no loading dialog may still be on screen.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown instanceof ProgressDialog && shown.isShowing()));
        assertEquals("Error: " + C.COMMON_IOERROR, shadowOf(error).getMessage().toString());
    }

    @Test
    public void newsShowsPagesOfPostsAndOpensOne() throws Exception {
        tapOnHome(R.id.newsContainer);
        News news = follow(News.class);
        ListView list = filledList(news, R.id.newsMainList);
        // Ten posts a page, newest first: the first page runs from post 23 down to 14.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Notizia meteo numero 23", rowText(list, 0, R.id.satelliteDescriptionShort));
        assertFalse(news.findViewById(R.id.news_previous_page).isEnabled());
        StubServer.waitForRequest("post_923.png");

        news.findViewById(R.id.news_next_page).performClick();
        // The second page starts at post 13; the third holds the last three, 3 to 1, which is why
        // the count below is 3.
        StubServer.waitUntil(() -> rowText(list, 0, R.id.satelliteDescriptionShort).equals("Notizia meteo numero 13"));
        assertTrue(news.findViewById(R.id.news_previous_page).isEnabled());
        news.findViewById(R.id.news_next_page).performClick();
        StubServer.waitUntil(() -> list.getAdapter().getCount() == 3);
        news.findViewById(R.id.news_previous_page).performClick();
        // Two "previous" taps from the third page go back to the first, where "previous" is
        // disabled again.
        news.findViewById(R.id.news_previous_page).performClick();
        StubServer.waitUntil(() -> rowText(list, 0, R.id.satelliteDescriptionShort).equals("Notizia meteo numero 23"));
        assertFalse(news.findViewById(R.id.news_previous_page).isEnabled());

        // Row 1 of the first page is post 22.
        clickRow(list, 1);
        final PostDetails post = follow(PostDetails.class);
        // The post's details load in the background, so the test waits until the date is filled
        // before reading the title.
        StubServer.waitUntil(() -> text(post, R.id.newsDetailsDate).length() > 0);
        assertEquals("Notizia meteo numero 22", text(post, R.id.newsDetailsTitle));
        assertEquals("2026-12-07 10:00:00", text(post, R.id.newsDetailsDate));
        // The article body reaches the WebView through loadDataWithBaseURL, so its last call is
        // checked.
        assertTrue(shadowOf((WebView) post.findViewById(R.id.newsDetailsContent)).getLastLoadDataWithBaseURL().data
                .contains("Articolo 22"));
    }

    @Test
    public void earthquakesAreListedRefreshedAndShownOnTheMap() throws Exception {
        // The earthquake list is opened from Home's menu, not from a tile.
        shadowOf(home()).clickMenuItem(R.id.action_terremoti);
        TerremotiList quakes = follow(TerremotiList.class);
        ListView list = filledList(quakes, R.id.terremotiListView);
        // The expected rows are the stub server's own answer to the same request, so the count
        // follows its data.
        List<Map<String, Object>> expected = StubServer.answer("get_data.php", "op", "get_terremoti_real_time");
        assertEquals(expected.size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Terremoto ML 4.0 Stretto di Messina", text(row, R.id.terremotiRowTitle));
        assertEquals("Messina (ME)", text(row, R.id.terremotiRowField2));
        assertEquals("4.0", text(row, R.id.terremotiRowField3));
        assertTrue(text(row, R.id.terremotiRowField1).contains("15/12/2026"));

        // Counts the earthquake requests made so far, so the refresh button must cause at least
        // one more.
        final long asked = StubServer.requestsFor("get_terremoti_real_time");
        quakes.findViewById(R.id.topRightBtn).performClick();
        StubServer.waitUntil(() -> StubServer.requestsFor("get_terremoti_real_time") > asked);

        clickRow(list, 2);
        TerremotoDetails details = follow(TerremotoDetails.class);
        // Row 2 is the earthquake with id 5003, passed to the details screen in its intent.
        assertEquals(5003, ((Terremoto) details.getIntent().getSerializableExtra("terremoto")).getId());
        assertEquals("Terremoto ML 4.0 Stretto di Messina", text(details, R.id.terremotoImageLabel));
        GoogleMap map = ((TerremotoMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.terremotoMapView)).map;
        // The map fragment centres the camera on the earthquake at latitude 38.20, longitude
        // 15.60, zoom 10, with one marker.
        assertEquals(38.20, map.getCameraTarget().latitude, 1e-9);
        assertEquals(15.60, map.getCameraTarget().longitude, 1e-9);
        assertEquals(10, map.getZoom(), 0);
        assertEquals(1, map.getMarkers().size());
        assertTrue(shadowOf((WebView) details.findViewById(R.id.terremotoDetailsDesc)).getLastLoadDataWithBaseURL().data
                .contains("Sicilia orientale"));
        details = turn(TerremotoDetails.class);
        // After re-creation the screen must hold one fragment, the map, not a second one added
        // next to the restored one.
        assertEquals(1, details.getSupportFragmentManager().getFragments().size());
        map = ((TerremotoMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.terremotoMapView)).map;
        assertEquals(38.20, map.getCameraTarget().latitude, 1e-9);
    }
}

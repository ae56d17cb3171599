/*
 * Checks the Home activity's header under Robolectric, with StubServer started before each test.
 * showHome builds and sets up Home, then polls until nearbyComune has text. assertHeader compares
 * the name, weather and temperature views with one row returned by StubServer.answer for the
 * matching query. The tests cover no location, a placed device, cycling through favourites with
 * the arrows and a second visit within the hour.
 */
package net.ixroto.meteoindiretta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

import net.ixroto.meteoindiretta.db.Comuni_table;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void startServer() throws Exception {
        // Every test depends on StubServer, so it is started before each test rather than once per
        // class.
        StubServer.start();
    }

    private static String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static Home showHome() {
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        // setup() alone does not fill the header, so this waits until nearbyComune is non-empty
        // before anything reads it.
        StubServer.waitUntil(() -> text(home, R.id.nearbyComune).length() > 0);
        return home;
    }

    private static void assertHeader(Home home, Map<String, Object> comune) {
        String name = (String) comune.get("nome");
        // The first letter of nome is upper-cased and sigla_provincia is added in parentheses, so
        // "firenze" and "FI" give "Firenze (FI)".
        assertEquals(name.substring(0, 1).toUpperCase() + name.substring(1) + " (" + comune.get("sigla_provincia") + ")",
                text(home, R.id.nearbyComune));
        assertEquals(comune.get("description_str"), text(home, R.id.generalWeather));
        // The cast truncates toward zero, so a temp of "21.7" is expected as "21°" and "-0.5" as
        // "0°".
        assertEquals((int) Float.parseFloat((String) comune.get("temp")) + "°", text(home, R.id.generalTemp));
    }

    @Test
    public void withoutLocationTheHeaderShowsMilan() throws Exception {
        Home home = showHome();

        // With no location placed, the header must match the first row for the fixed coordinates
        // 45.4687693, 9.1901858.
        assertHeader(home, StubServer.answer("get_data.php", "op", "meteo_real_time_lat_lon",
                "lat", "45.4687693", "lon", "9.1901858").get(0));
    }

    @Test
    public void theHeaderShowsTheComuneNearestToTheDevice() throws Exception {
        // The location is placed before Home is built, so its first query carries 43.78 and 11.24.
        Screens.placeDevice(43.78, 11.24);

        Home home = showHome();

        assertEquals("Firenze (FI)", text(home, R.id.nearbyComune));
        assertHeader(home, StubServer.answer("get_data.php", "op", "meteo_real_time_lat_lon",
                "lat", "43.78", "lon", "11.24").get(0));
    }

    @Test
    public void withFavouritesTheArrowsCycleThroughThem() throws Exception {
        // The controller stops after create() so that favourites 7 and 9 can be stored through
        // Comuni_table before start(), resume() and visible() run.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).create();
        Comuni_table comuni = new Comuni_table(controller.get());
        comuni.setFavorite(7, 1);
        comuni.setFavorite(9, 1);
        final Home home = controller.start().resume().visible().get();
        StubServer.waitUntil(() -> text(home, R.id.nearbyComune).length() > 0);

        // favourites come sorted by name: milano, roma
        assertHeader(home, StubServer.answer("get_data.php", "op", "meteo_real_time_fav", "ids", "9").get(0));
        home.findViewById(R.id.home_next_fav).performClick();
        assertHeader(home, StubServer.answer("get_data.php", "op", "meteo_real_time_fav", "ids", "7").get(0));
        // A second next from the last of the two favourites wraps back to Milano, and previous
        // then wraps the other way to Roma.
        home.findViewById(R.id.home_next_fav).performClick();
        assertEquals("Milano (MI)", text(home, R.id.nearbyComune));
        home.findViewById(R.id.home_previous_fav).performClick();
        assertEquals("Roma (RM)", text(home, R.id.nearbyComune));

        // with the favourites gone, Home shows the comune nearby and no favourite arrows
        comuni.setFavorite(7, 0);
        comuni.setFavorite(9, 0);
        // The count is taken before the pause and resume, so the wait below can tell a fresh
        // lat/lon query from earlier ones.
        long asked = StubServer.requestsFor("meteo_real_time_lat_lon");
        controller.pause().resume();
        StubServer.waitUntil(() -> StubServer.requestsFor("meteo_real_time_lat_lon") > asked && text(home, R.id.nearbyComune).equals("Milano (MI)"));
        StubServer.waitUntil(() -> home.findViewById(R.id.choose_fav_btn_container).getVisibility() == View.GONE);
        // A further pause and resume must not query again, so the count stays exactly one above
        // the value taken before the first refresh.
        controller.pause().resume();
        assertEquals(asked + 1, StubServer.requestsFor("meteo_real_time_lat_lon"));
    }

    @Test
    public void aSecondVisitWithinTheHourShowsTheSavedHeaderAtOnce() {
        Home first = showHome();
        String header = text(first, R.id.nearbyComune);

        // Clearing the recorded dialogs means getLatestDialog can only see a dialog opened by the
        // second activity.
        ShadowDialog.reset();

        // no "Loading..." dialog: the server is not asked again
        Home second = Robolectric.buildActivity(Home.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // The second Home shows the same header straight after setup(), without any wait.
        assertEquals(header, text(second, R.id.nearbyComune));
    }
}

/*
 * Walks through the forecast screens as a user would, opening each from the home screen or with an
 * Intent, then tapping, searching and rotating, while the stub server answers and the comuni table
 * has been imported first. Expected texts are built from the same stub answers: dayText rebuilds a
 * header date from java.time, hourOf reads one hour of the stub's tipo 1 forecast, and weekOf
 * makes the Intent for a comune's week. The error tests cut the network or ask for an unknown
 * region, and expect a dialog whose OK button closes the screen.
 */
package net.ixroto.meteoindiretta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static net.ixroto.meteoindiretta.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.db.Comuni_table;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The forecast jobs, each started as a person would, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreensTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        new Comuni_table(RuntimeEnvironment.getApplication()).addComuni();
    }

    /**
     * ISO day numbers run from 1 for Monday to 7 for Sunday, so % 7 turns Sunday into index 0; the
     * day of the month is padded to two digits (5 becomes "05"), and the month index starts at 0.
     * The screens join three view texts with no separator to match this string, so the spaces
     * belong to the views' own texts.
     */
    static String dayText(LocalDate day) {
        return C.week[day.getDayOfWeek().getValue() % 7] + " " + String.format("%02d", day.getDayOfMonth()) + " "
                + C.year[day.getMonthValue() - 1];
    }

    static Intent weekOf(int id, String name, String provincia) {
        // Builds a Comune from the id, name and provincia only, and WeekOverview reads it back
        // from "selected".
        return new Intent(RuntimeEnvironment.getApplication(), WeekOverview.class)
                .putExtra("selected", new Comune(id, name, provincia));
    }

    @Test
    public void comuniListsNearbyComuniSearchesAndOpensTheWeek() {
        tapOnHome(R.id.comuniContainer);
        Comuni comuni = follow(Comuni.class);
        ListView list = filledList(comuni, R.id.comuniNearby);
        // This count is kept so the test can check that clearing the search brings back the whole
        // nearby list.
        int nearby = list.getAdapter().getCount();
        assertEquals("Milano (MI)", rowText(list, 0, R.id.search_row_text));
        assertEquals(View.GONE, comuni.findViewById(R.id.clear_search).getVisibility());

        ((EditText) comuni.findViewById(R.id.searchComuni)).setText("berg");
        assertEquals(View.VISIBLE, comuni.findViewById(R.id.clear_search).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bergamo (BG)", rowText(list, 0, R.id.search_row_text));

        comuni.findViewById(R.id.clear_search).performClick();
        assertEquals(nearby, list.getAdapter().getCount());

        // With no device place set, the first row is Milano, id 9.
        clickRow(list, 0);
        WeekOverview week = follow(WeekOverview.class);
        assertEquals(9, ((Comune) week.getIntent().getSerializableExtra("selected")).get_id_comune());
    }

    @Test
    public void comuniNearTheDeviceComeFirst() {
        // The device is placed before the screen opens, so the first listing is already sorted by
        // distance from here.
        placeDevice(41.89, 12.49);

        Comuni comuni = open(Comuni.class, null);

        assertEquals("Roma (RM)", rowText(filledList(comuni, R.id.comuniNearby), 0, R.id.search_row_text));
    }

    @Test
    public void weekOverviewShowsTheWeekTogglesTheFavouriteAndOpensADay() throws Exception {
        WeekOverview week = open(WeekOverview.class, weekOf(9, "milano", "MI"));
        ListView list = filledList(week, R.id.weekOverviewList);
        List<Map<String, Object>> days = StubServer.answer("get_meteo.php", "tipo", "22", "lid", "9");

        assertEquals("Milano (MI)", text(week, R.id.topTitle));
        assertEquals(days.size(), list.getAdapter().getCount());
        // Row 0 uses a layout with view ids of its own, unlike the later rows.
        View today = list.getAdapter().getView(0, null, list);
        assertTrue(text(today, R.id.today).startsWith("Oggi "));
        assertEquals(days.get(0).get("description_str"), text(today, R.id.descriptionText));
        // Temperatures are truncated to an int before the degree sign, as on the widget.
        assertEquals((int) Float.parseFloat((String) days.get(0).get("tmin")) + "°", text(today, R.id.todayMinTemp));
        assertEquals((int) Float.parseFloat((String) days.get(0).get("tmax")) + "°", text(today, R.id.todayMaxTemp));
        assertEquals("Domani", rowText(list, 1, R.id.dayName));
        assertEquals((int) Float.parseFloat((String) days.get(1).get("tmax")) + "°", rowText(list, 1, R.id.maxTemperature));
        // The background image loads separately, so the test waits for it.
        StubServer.waitUntil(() -> ((ImageView) week.findViewById(R.id.weekOverviewBg)).getDrawable() != null);

        ImageView star = (ImageView) week.findViewById(R.id.topRightBtn);
        // Each tap toggles the stored favourite and swaps the star between the plus and minus
        // icons.
        star.performClick();
        assertTrue(new Comuni_table(week).isFavorite(9));
        assertEquals(R.drawable.ico_home_preferiti_minus, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertFalse(new Comuni_table(week).isFavorite(9));
        assertEquals(R.drawable.ico_home_preferiti_plus, shadowOf(star.getDrawable()).getCreatedFromResId());

        clickRow(list, 2);
        DayOverview day = follow(DayOverview.class);
        // The week passes the tapped row's index on as "position".
        assertEquals(2, day.getIntent().getIntExtra("position", -1));

        shadowOf(week).clickMenuItem(R.id.action_terremoti);
        follow(TerremotiList.class);
    }

    @Test
    public void dayOverviewShowsTheBandsTheirHoursAndChangesDay() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayOverview.class)
                .putExtra("idComune", 9).putExtra("nomeComune", "milano").putExtra("provincia", " (MI)").putExtra("position", 1);
        DayOverview overview = open(DayOverview.class, intent);
        ViewPager pager = filledPager(overview, R.id.dayOverview_pager);
        // turning the device keeps the day that was chosen
        pager.setCurrentItem(3, false);
        // turn recreates the activity, so the pager is looked up again in the new instance, and
        // position 3 must survive.
        pager = filledPager(turn(DayOverview.class), R.id.dayOverview_pager);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1, false);
        // Idling lets the pager lay out the chosen page before it is read.
        ShadowLooper.idleMainLooper();
        View page = currentPage(pager);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        assertEquals(dayText(tomorrow), text(page, R.id.hourDateDay) + text(page, R.id.hourDateNumber) + text(page, R.id.hourDateMonth));
        assertTrue(text(page, R.id.hourSelector1Temp).endsWith("°"));
        assertNotNull(((ImageView) page.findViewById(R.id.hourSelector1Img)).getDrawable());

        // Each selector shows a six-hour band: selector 1 starts at "00" and selector 4 at "18",
        // so selector 3 covers hours 12 to 17.
        page.findViewById(R.id.hourSelector1).performClick();
        ListView hours = (ListView) page.findViewById(R.id.hourListView);
        assertEquals("00", rowText(hours, 0, R.id.hourRow));
        page.findViewById(R.id.hourSelector4).performClick();
        assertEquals("18", rowText(hours, 0, R.id.hourRow));

        // one hour in any twelve is calm, and a calm hour shows no wind
        int calm = 12;
        while (((Number) hourOf(tomorrow, calm).get("windvel")).doubleValue() != 0) calm++;
        page.findViewById(calm < 18 ? R.id.hourSelector3 : R.id.hourSelector4).performClick();
        // The row is the hour's place within its band, so hour 14 is row 2 under selector 3 and
        // hour 20 is row 2 under selector 4.
        clickRow(hours, calm % 6);
        HourDetailsOverview details = follow(HourDetailsOverview.class);
        Map<String, Object> hour = hourOf(tomorrow, calm);
        assertEquals("ore " + calm, text(details, R.id.hourHour));
        assertEquals("assente", text(details, R.id.hourWindDesc));
        assertEquals("assente", text(details, R.id.hourWindSpeedNum));
        assertEquals("Milano (MI)", text(details, R.id.hourComune));
        // Unboxing and then casting truncates, so 21.8 shows as "21° C".
        assertEquals((int) (double) (Double) hour.get("temp") + "° C", text(details, R.id.hourTempNum));
        String description = (String) hour.get("description_str");
        // Only the first letter is capitalised, so "abc" shows as "Abc".
        assertEquals(description.substring(0, 1).toUpperCase() + description.substring(1), text(details, R.id.hourMeteo));
        assertEquals(hour.get("p") + " bar", text(details, R.id.hourPressionNum));
        assertEquals(hour.get("hzero") + " m", text(details, R.id.hourAltitudeNum));

        // The next and back buttons move the pager by one day each way.
        page.findViewById(R.id.hourNextBtn).performClick();
        assertEquals(2, pager.getCurrentItem());
        currentPage(pager).findViewById(R.id.hourBackBtn).performClick();
        assertEquals(1, pager.getCurrentItem());
        // the first day, made again after the pager let it go, still has no back arrow
        pager.setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, currentPage(pager).findViewById(R.id.hourBackBtn).getVisibility());
        assertEquals(View.VISIBLE, currentPage(pager).findViewById(R.id.hourNextBtn).getVisibility());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> hourOf(LocalDate day, int hour) throws Exception {
        // Reads the stub's tipo 1 answer directly, with no request sent through the app.
        Map<String, Object> days = (Map<String, Object>) (Object) StubServer.SERVER.answer("get_meteo.php",
                Map.of("tipo", "1", "lid", "9"), "");
        // Day keys pad the day but not the month: day 5 of month 1 becomes "05.1." followed by the
        // year, and day 12 of month 11 becomes "12.11." followed by the year.
        Map<String, Object> hours = (Map<String, Object>) days.get(day.getDayOfMonth() < 10
                ? "0" + day.getDayOfMonth() + "." + day.getMonthValue() + "." + day.getYear()
                : day.getDayOfMonth() + "." + day.getMonthValue() + "." + day.getYear());
        // Hours are two-digit keys, so hour 7 is read as "07".
        return (Map<String, Object>) hours.get(String.format("%02d", hour));
    }

    @Test
    public void favouritesFindsComuniStarsThemAndOpensTheWeek() {
        tapOnHome(R.id.preferitiContainer);
        Favorites favorites = follow(Favorites.class);
        // With no favourites stored, the header shows the no_favs text.
        assertEquals(favorites.getString(R.string.no_favs), text(favorites, R.id.searchListHeader));
        assertEquals(View.GONE, favorites.findViewById(R.id.clear_search).getVisibility());

        ((EditText) favorites.findViewById(R.id.searchFav)).setText("rom");
        // Searching "rom" lists Roma, id 7, in the same favNearby list.
        ListView list = (ListView) favorites.findViewById(R.id.favNearby);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Roma (RM)", text(row, R.id.search_row_text));
        // The row's image toggles the favourite on and off without leaving the screen.
        row.findViewById(R.id.search_row_image).performClick();
        assertTrue(new Comuni_table(favorites).isFavorite(7));
        row.findViewById(R.id.search_row_image).performClick();
        assertFalse(new Comuni_table(favorites).isFavorite(7));

        // Tapping the text rather than the image opens the week.
        row.findViewById(R.id.search_row_text).performClick();
        WeekOverview week = follow(WeekOverview.class);
        assertEquals(7, ((Comune) week.getIntent().getSerializableExtra("selected")).get_id_comune());
        assertTrue(new Comuni_table(favorites).isFavorite(7));
    }

    @Test
    public void italyShowsTheDaysSlotsLayersAndZoom() {
        tapOnHome(R.id.italiaContainer);
        Overview overview = follow(Overview.class);
        ViewPager pager = filledPager(overview, R.id.view_pager);
        View page = currentPage(pager);
        // Today's key as ddMMyyyy appears in every map name this screen requests.
        String key = LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("ddMMyyyy"));
        assertEquals(dayText(LocalDate.now()), text(page, R.id.overviewDateDay) + text(page, R.id.overviewDateNumber) + text(page, R.id.overviewDateMonth));
        View map = page.findViewById(R.id.overviewMap);
        // Request names are built from the area, the day key, the time slot and the layer, so each
        // tap is checked by the request it sends.
        StubServer.waitForRequest("overview_italia_" + key + "_giorno_cartina");
        assertTrue(shadowOf((WebView) page.findViewById(R.id.overviewDescription)).getLastLoadDataWithBaseURL().data.contains("Italia"));

        page.findViewById(R.id.overviewNight).performClick();
        StubServer.waitForRequest("overview_italia_" + key + "_notte_cartina");
        page.findViewById(R.id.overviewOption2).performClick();
        StubServer.waitForRequest("overview_italia_" + key + "_notte_pioggia");

        // Tapping the map shows the zoom view in place of the container, and topLeftBtn brings the
        // container back.
        tap(map);
        assertEquals(View.VISIBLE, overview.findViewById(R.id.overview_zoom).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.overview_container).getVisibility());
        overview.findViewById(R.id.topLeftBtn).performClick();
        assertEquals(View.VISIBLE, overview.findViewById(R.id.overview_container).getVisibility());

        // headerNextBtn moves to the next day, and after the turn below the pager must still show
        // that day.
        page.findViewById(R.id.headerNextBtn).performClick();
        assertEquals(1, pager.getCurrentItem());
        overview = turn(Overview.class);
        pager = filledPager(overview, R.id.view_pager);
        assertEquals(dayText(LocalDate.now().plusDays(1)), text(currentPage(pager), R.id.overviewDateDay)
                + text(currentPage(pager), R.id.overviewDateNumber) + text(currentPage(pager), R.id.overviewDateMonth));

        shadowOf(overview).clickMenuItem(R.id.action_terremoti);
        follow(TerremotiList.class);
    }

    @Test
    public void regioniListsTheRegionsAndOpensTheirForecast() {
        tapOnHome(R.id.regioniContainer);
        Regioni regioni = follow(Regioni.class);
        ListView list = (ListView) regioni.findViewById(R.id.regioniListView);
        assertEquals(20, list.getAdapter().getCount());
        // Row 8 of the 20 regions is Lombardia.
        assertEquals("Lombardia", rowText(list, 8, R.id.region_row_text));

        clickRow(list, 8);
        OverviewR region = follow(OverviewR.class);
        assertEquals("Lombardia", region.getIntent().getStringExtra("region"));
        ViewPager pager = filledPager(region, R.id.view_pager);
        View page = currentPage(pager);
        assertEquals("Lombardia", text(region, R.id.topTitle));
        StubServer.waitForRequest("overview_lombardia_");
        assertTrue(shadowOf((WebView) page.findViewById(R.id.overviewDescription)).getLastLoadDataWithBaseURL().data.contains("Lombardia"));
        page.findViewById(R.id.overviewAfternoon).performClick();
        // Swiping left on the map after choosing the afternoon moves the slot on by one, so the
        // evening button takes the white background.
        swipeLeft(page.findViewById(R.id.overviewMap));
        assertEquals(Color.WHITE, ((ColorDrawable) page.findViewById(R.id.overviewEvening).getBackground()).getColor());
    }

    @Test
    public void aRegionWithoutForecastSaysSoAndCloses() {
        // "Lombardy" is not a region name the screen gets a forecast for, so loading fails and the
        // error dialog appears.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverviewR.class).putExtra("region", "Lombardy").putExtra("position", 0);
        OverviewR region = open(OverviewR.class, intent);

        AlertDialog error = shownError();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the main looper run the finish that OK triggers before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(region.isFinishing());
    }

    @Test
    public void italyWithoutNetworkOrStoredForecastSaysSoAndCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // With no network and nothing stored from an earlier load, the screen can only show the
        // error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Overview overview = open(Overview.class, null);

        AlertDialog error = shownError();
        assertEquals("Qualcosa è andato storto, riprova più tardi.", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(overview.isFinishing());
    }
}

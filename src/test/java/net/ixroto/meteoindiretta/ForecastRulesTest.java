/*
 * Checks Comuni_table and the forecast background tasks directly, without screens. Table tests
 * import the comuni, then read back search results, name lookups and favourites, with openMeteoDbs
 * counting the handles left open on meteo.db. Task tests run GetDayDetails or GetWeekOverview,
 * capture the broadcast each sends through Screens.broadcastOf and compare its extras with
 * StubServer's answers. One test feeds onPostExecute a hand-made payload through reflection, and
 * another sets the "stubserver.today" property, which the After method clears.
 */
package net.ixroto.meteoindiretta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.data.DayDetails;
import net.ixroto.meteoindiretta.data.DayOfWeek;
import net.ixroto.meteoindiretta.data.Week;
import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;
import net.ixroto.meteoindiretta.threads.GetDayDetails;
import net.ixroto.meteoindiretta.threads.GetWeekOverview;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The comuni table, and how the forecast tasks read the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class ForecastRulesTest {
    private Application app;
    private Comuni_table comuni;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        comuni = new Comuni_table(app);
        comuni.addComuni();
    }

    @After
    public void today() {
        // Clears the date override so that later tests see the real day again.
        System.clearProperty("stubserver.today");
    }

    private static List<String> names(List<Comune> list) {
        List<String> names = new ArrayList<String>();
        for (Comune comune : list) {
            names.add(comune.get_nome_comune());
        }
        return names;
    }

    @Test
    public void theImportFillsTheTableAndSearchFindsByPrefixBiggestFirst() {
        // An empty prefix matches every row, so this is the imported count of 40.
        assertEquals(40, comuni.searchComuni("").size());
        assertEquals(List.of("milano", "monza"), names(comuni.searchComuni("m")));
        // The stored name is lower case, so the capital S shows that case is ignored, while the
        // apostrophe is matched as typed.
        assertEquals(List.of("sant'angelo lodigiano"), names(comuni.searchComuni("Sant'")));
        assertEquals(List.of(), names(comuni.searchComuni("xyz")));
        assertEquals("milano", comuni.getComuneName(9));
    }

    private static int openMeteoDbs() {
        int open = 0;
        // getActiveDatabases is hidden, so Robolectric's ReflectionHelpers calls it; only open
        // handles on the app's meteo.db are counted.
        List<SQLiteDatabase> dbs = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        for (SQLiteDatabase db : dbs) {
            if (db.isOpen() && db.getPath().endsWith("meteo.db")) open++;
        }
        return open;
    }

    @Test
    public void favouritesAreKeptSortedByName() {
        // Both setFavorite forms are used: one with a Comune and one with an id and a flag of 1.
        comuni.setFavorite(new Comune(9, "milano", "MI", 1));
        comuni.setFavorite(7, 1);
        comuni.setFavorite(1, 1);
        assertEquals(List.of("l'aquila", "milano", "roma"), names(comuni.getFavorites()));
        assertTrue(comuni.isFavorite(9));

        comuni.setFavorite(9, 0);
        assertFalse(comuni.isFavorite(9));
        // Zero open handles after these writes shows that Comuni_table closes each database it
        // opens.
        assertEquals(0, openMeteoDbs());
        assertEquals(List.of("l'aquila", "roma"), names(comuni.getFavorites()));
        // a new import starts again with no favourites
        comuni.addComuni();
        assertEquals(List.of(), names(comuni.getFavorites()));
    }

    @Test
    public void aDayKeyWithOneDigitDayAndMonthIsRead() throws Exception {
        // A real day is taken from the stub's tipo 1 answer, then re-keyed below under a day and
        // month with no leading zeros, together with its testi_full entry under the same key.
        JSONObject week = (JSONObject) DMAPIManager.callApi(app, "get_meteo.php?tipo=1&lid=9", "", new ArrayList<NameValuePair>(), C.MODE_NON_CACHABLE, true).get("payload");
        String firstDay = week.keys().next();
        JSONObject payload = new JSONObject().put("5.1.2027", week.get(firstDay))
                .put("testi_full", new JSONObject().put("5.1.2027", week.getJSONObject("testi_full").get(firstDay)));
        GetDayDetails task = new GetDayDetails(app, 9);
        // Setting the private result field and calling onPostExecute directly skips the background
        // fetch, so only the parsing of this payload is tested.
        ReflectionHelpers.setField(task, "_getDayDetails", Map.of("result", 200, "payload", payload));
        Intent answer = Screens.broadcastOf(C.GET_DAY_DETAILS,
                () -> ReflectionHelpers.callInstanceMethod(task, "onPostExecute", ReflectionHelpers.ClassParameter.from(Void.class, null)));

        List<DayDetails> days = (ArrayList<DayDetails>) answer.getSerializableExtra("weekDetails");
        // The unpadded key comes out as ddMMyyyy, with two digits each for the day and the month.
        assertEquals("05012027", days.get(0).get_day());
        assertEquals(24, days.get(0).get_hoursOfDay().size());
    }

    @Test
    public void dayDetailsComeInDateOrderAcrossTheYear() {
        // The override puts the stub's today just before the year ends, so the seven days run into
        // the next year.
        System.setProperty("stubserver.today", "2026-12-29");
        Intent answer = Screens.broadcastOf(C.GET_DAY_DETAILS, () -> new GetDayDetails(app, 9).execute());

        assertEquals(200, answer.getIntExtra("resultCode", 0));
        List<String> days = new ArrayList<String>();
        for (DayDetails day : (ArrayList<DayDetails>) answer.getSerializableExtra("weekDetails")) {
            days.add(day.get_day());
            assertEquals(24, day.get_hoursOfDay().size());
        }
        // Sorting these ddMMyyyy keys as text would put the January days first, because "01..."
        // sorts before "29..."; the expected list keeps calendar order instead.
        assertEquals(List.of("29122026", "30122026", "31122026", "01012027", "02012027", "03012027", "04012027"), days);
        List<String> texts = answer.getStringArrayListExtra("weekDescription");
        // The fourth text belongs to the first day of the new year and still names Milano.
        assertTrue(texts.get(3).contains("Milano"));
    }

    @Test
    public void weekOverviewReadsEveryDay() throws Exception {
        Intent answer = Screens.broadcastOf(C.GET_WEEK_OVERVIEW, () -> new GetWeekOverview(app, 9).execute());

        List<Map<String, Object>> expected = StubServer.answer("get_meteo.php", "tipo", "22", "lid", "9");
        List<DayOfWeek> days = ((Week) answer.getSerializableExtra("week")).get_daysOfWeek();
        assertEquals(expected.size(), days.size());
        for (int i = 0; i < days.size(); i++) {
            // Day i of the week is today plus i days, written as ddMMyyyy.
            assertEquals(LocalDate.now().plusDays(i).format(DateTimeFormatter.ofPattern("ddMMyyyy")), days.get(i).get_day());
            assertEquals(expected.get(i).get("description"), days.get(i).get_description());
            // The temperatures must equal the parsed strings exactly, hence the delta of 0.
            assertEquals(Float.parseFloat((String) expected.get(i).get("tmin")), days.get(i).get_min_temperature(), 0);
            assertEquals(Float.parseFloat((String) expected.get(i).get("tmax")), days.get(i).get_max_temperature(), 0);
        }
    }

    @Test
    public void anUnknownComuneGivesTheErrorCodeAndNoWeek() {
        // The stub answers id 999 with 404, and the task then sends no week.
        Intent answer = Screens.broadcastOf(C.GET_WEEK_OVERVIEW, () -> new GetWeekOverview(app, 999).execute());

        assertEquals(404, answer.getIntExtra("resultCode", 0));
        assertNull(answer.getSerializableExtra("week"));
    }
}

/*
 * Checks how CompareMapTypes orders map days, how RepeatListener times its clicks, and what
 * GetMapsPerType, GetMappeTypes, GetTerremotiList and GetNews broadcast. The task tests run
 * through Screens.broadcastOf and read list or string extras, some compared with StubServer.answer
 * rows at equal indexes. The RepeatListener test advances Robolectric's main looper by exact
 * amounts to trace each click. The news tests cover a page of posts, the default build, a post's
 * details and an unknown post.
 */
package net.ixroto.meteoindiretta;

import static net.ixroto.meteoindiretta.Screens.broadcastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.MappaType;
import net.ixroto.meteoindiretta.data.MapsPerDay;
import net.ixroto.meteoindiretta.data.Post;
import net.ixroto.meteoindiretta.data.Terremoto;
import net.ixroto.meteoindiretta.helpers.CompareMapTypes;
import net.ixroto.meteoindiretta.helpers.RepeatListener;
import net.ixroto.meteoindiretta.threads.GetMappeTypes;
import net.ixroto.meteoindiretta.threads.GetMapsPerType;
import net.ixroto.meteoindiretta.threads.GetNews;
import net.ixroto.meteoindiretta.threads.GetTerremotiList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The order of map days, RepeatListener's timing and how the map, news and earthquake tasks read their answers. */
@RunWith(RobolectricTestRunner.class)
public class MapsNewsRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Collects each MapsPerDay's get_day in list order, so lists can be compared directly.
     */
    private static List<String> days(List<MapsPerDay> maps) {
        List<String> days = new ArrayList<String>();
        for (MapsPerDay day : maps) {
            days.add(day.get_day());
        }
        return days;
    }

    @Test
    public void mapDaysComeInDateOrder() {
        // The days cross a year end, so 2026-12-31 must sort before 2027-01-01 and 2027-02-10 must
        // come last.
        List<String> sorted = List.of("2026-12-30", "2026-12-31", "2027-01-01", "2027-01-02", "2027-02-10");
        List<MapsPerDay> maps = new ArrayList<MapsPerDay>();
        for (String day : Arrays.asList("2027-01-01", "2027-02-10", "2026-12-31", "2027-01-02", "2026-12-30")) {
            maps.add(new MapsPerDay(day, new String[24]));
        }
        Collections.sort(maps, new CompareMapTypes());
        assertEquals(sorted, days(maps));
        // compare is positive when its first day is later, and 0 for two days with the same date.
        assertTrue(new CompareMapTypes().compare(maps.get(1), maps.get(0)) > 0);
        assertEquals(0, new CompareMapTypes().compare(maps.get(0), new MapsPerDay("2026-12-30", new String[24])));

        Intent answer = broadcastOf(C.GET_MAPS, () -> new GetMapsPerType(app, 3).execute());
        List<MapsPerDay> fromServer = (ArrayList<MapsPerDay>) answer.getSerializableExtra("mapsList");
        // The map days for type 3 are expected to be today, tomorrow and the day after, in that
        // order, computed from the current date.
        assertEquals(List.of(LocalDate.now().toString(), LocalDate.now().plusDays(1).toString(), LocalDate.now().plusDays(2).toString()),
                days(fromServer));
        // Each day holds 24 map slots, and slot 23 of tomorrow ends with mappa_3_, tomorrow's
        // date, _23.png.
        assertTrue(fromServer.get(1).get_maps()[23].endsWith("mappa_3_" + LocalDate.now().plusDays(1) + "_23.png"));
    }

    @Test
    public void repeatListenerClicksOnPressThenAfterTheFirstDelayThenSteadily() {
        final int[] clicks = new int[1];
        View button = new View(app);
        button.setOnTouchListener(new RepeatListener(300, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicks[0]++;
            }
        }));
        // Under Robolectric, SystemClock only advances when the main looper is idled forward, so
        // the times below are exact.
        long now = SystemClock.uptimeMillis();

        // Clicks at 0, 300, 400 and 500 ms give 1, then still 1 at 299, 2 at 300, and 4 by 550 ms;
        // after ACTION_UP at 550 no further clicks come.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(1, clicks[0]);
        ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
        assertEquals(1, clicks[0]);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(2, clicks[0]);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(4, clicks[0]);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 550, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4, clicks[0]);
    }

    @Test
    public void mapTypesComeInTwoSectionsWithHeaders() {
        List<MappaType> maps = (ArrayList<MappaType>) broadcastOf(C.GET_MAP_TYPES, () -> new GetMappeTypes(app).execute())
                .getSerializableExtra("mappe");
        List<String> names = new ArrayList<String>();
        for (MappaType map : maps) {
            names.add(map.get_id() + " " + map.get_name());
        }
        // Each section opens with a header of id -1, "Le più visitate" before ids 1 to 3 and
        // "Tutte le mappe" before ids 4 to 7.
        assertEquals(List.of("-1 Le più visitate", "1 Temperature a 2 metri", "2 Precipitazioni", "3 Nuvolosità",
                "-1 Tutte le mappe", "4 Vento a 10 metri", "5 Pressione al suolo", "6 Zero termico", "7 Neve fresca"), names);
    }

    @Test
    public void earthquakesCarryTheirPlaceAndText() throws Exception {
        List<Map<String, Object>> expected = StubServer.answer("get_data.php", "op", "get_terremoti_real_time");
        List<Terremoto> quakes = (ArrayList<Terremoto>) broadcastOf(C.GET_TERREMOTI, () -> new GetTerremotiList(app).execute())
                .getSerializableExtra("terremoti");
        assertEquals(expected.size(), quakes.size());
        for (int i = 0; i < quakes.size(); i++) {
            // The answer's id, lat and lon are strings, parsed here before comparing with the
            // Terremoto fields; a delta of 0 demands exact doubles.
            assertEquals(Integer.parseInt((String) expected.get(i).get("id")), quakes.get(i).getId());
            assertEquals(Double.parseDouble((String) expected.get(i).get("lat")), quakes.get(i).getLat(), 0);
            assertEquals(Double.parseDouble((String) expected.get(i).get("lon")), quakes.get(i).getLon(), 0);
            assertEquals(expected.get(i).get("txt_luogo"), quakes.get(i).getTxtLuogo());
            assertEquals(expected.get(i).get("descrizione"), quakes.get(i).getDescrizione());
        }
    }

    @Test
    public void newsPagesAndPostDetails() {
        // Page 3 at 10 per page gives 3 posts, the first with id 903, title "Notizia meteo numero
        // 3" and a post_903.png thumbnail.
        List<Post> page = broadcastOf(C.GET_NEWS, () -> new GetNews.Builder(app).setMode(GetNews.Mode.Page)
                .setItemsPerPage(10).setPageNumber(3).build().execute()).getParcelableArrayListExtra("posts");
        assertEquals(3, page.size());
        assertEquals(903, page.get(0).getId());
        assertEquals("Notizia meteo numero 3", page.get(0).getTitle());
        assertEquals("http://localhost:8089/img/post_903.png", page.get(0).getThumbnail());
        // A builder with nothing set gives ten posts, the first titled "Notizia meteo numero 23".
        List<Post> recent = broadcastOf(C.GET_NEWS, () -> new GetNews.Builder(app).build().execute()).getParcelableArrayListExtra("posts");
        assertEquals(10, recent.size());
        assertEquals("Notizia meteo numero 23", recent.get(0).getTitle());

        // Details mode for post 905 broadcasts the date and content as string extras.
        Intent post = broadcastOf(C.GET_NEWS, () -> new GetNews.Builder(app).setMode(GetNews.Mode.Details)
                .setPostId(905).build().execute());
        assertEquals("2026-12-06 10:00:00", post.getStringExtra("date"));
        assertTrue(post.getStringExtra("content").contains("Articolo 5"));
    }

    @Test
    public void anUnknownPostGivesTheErrorCodeAndNoContent() {
        Intent post = broadcastOf(C.GET_NEWS, () -> new GetNews.Builder(app).setMode(GetNews.Mode.Details)
                .setPostId(1).build().execute());

        // An unknown post id reports resultCode 404, and the content extra is left out.
        assertEquals(404, post.getIntExtra("resultCode", 0));
        assertFalse(post.hasExtra("content"));
    }
}

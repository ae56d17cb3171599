/*
 * Drives the app's screens and home-screen widget through Robolectric against the stub server,
 * with the comuni table imported before each test. Widget checks create widgets with
 * ShadowAppWidgetManager, wait until the stubbed forecast appears and compare each field with
 * values read from the same StubServer answers, so no forecast number is written into the test.
 * The ad tests read the static MeteoApplication.interstitialIntent, which setUp clears, to tell
 * whether a navigation went through the interstitial, and use PaidStore to switch the store's
 * answer. Navigation tests click each button or menu item and read the class of the next started
 * activity.
 */
package net.ixroto.meteoindiretta;

import static net.ixroto.meteoindiretta.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.widget.MeteoInDirettaWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The widget, ads and the no-ads purchase, the other screens and the navigation. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        new Comuni_table(app).addComuni();
        // The static value survives from one test to the next, and several tests assert that it is
        // still null before any navigation.
        MeteoApplication.interstitialIntent = null;
    }

    private View widget(int id) {
        return widgets.getViewFor(id);
    }

    /**
     * Each check reads the view for the id afresh, so the wait sees the layout left by the latest
     * update; the view returned is the one that matched.
     */
    private View shownWidget(final int id, final String today) {
        StubServer.waitUntil(() -> widget(id).findViewById(R.id.widget_today) != null
                && text(widget(id), R.id.widget_today).equals(today));
        return widget(id);
    }

    @Test
    public void theWidgetShowsTodayRefreshesAndOpensTheWeek() throws Exception {
        // Two widgets are placed so that both get updated; with no device place set, each is
        // expected to show Milano.
        int[] placed = widgets.createWidgets(MeteoInDirettaWidgetProvider.class, R.layout.widget_today_overview, 2);
        int id = placed[0];
        shownWidget(placed[1], "Milano (MI) oggi");
        View shown = shownWidget(id, "Milano (MI) oggi");

        // Expected values come from the stub's canned rows: the real-time answer for comune 9 and
        // the daily tipo 22 answer, whose first row is today.
        Map<String, Object> now = StubServer.answer("get_data.php", "op", "meteo_real_time_fav", "ids", "9").get(0);
        Map<String, Object> today = StubServer.answer("get_meteo.php", "tipo", "22", "lid", "9").get(0);
        assertEquals(today.get("description_str"), text(shown, R.id.widget_descriptionText));
        // The widget truncates toward zero, so a temp of "12.7" shows as "12°" and "-0.4" as "0°".
        assertEquals((int) Float.parseFloat((String) now.get("temp")) + "°", text(shown, R.id.widget_temperatureBig));
        assertEquals((int) Float.parseFloat((String) today.get("tmin")) + "°", text(shown, R.id.widget_todayMinTemp));
        assertEquals((int) Float.parseFloat((String) today.get("tmax")) + "°", text(shown, R.id.widget_todayMaxTemp));
        int code = (Integer) today.get("description");
        // Icons are looked up by a zero-padded three-digit name, so description code 5 expects
        // drawable w005 and background wb005.
        assertEquals(app.getResources().getIdentifier(String.format("w%03d", code), "drawable", app.getPackageName()),
                shadowOf(((ImageView) shown.findViewById(R.id.widget_descriptionIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getResources().getIdentifier(String.format("wb%03d", code), "drawable", app.getPackageName()),
                shadowOf(((ImageView) shown.findViewById(R.id.widget_bg_view)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.widget_refresh_thing).getVisibility());

        // the device moves; a refresh shows the comune near it, and a tap opens that one
        placeDevice(43.78, 11.24);
        // The refresh reads the device's new place rather than keeping the comune shown first.
        shown.findViewById(R.id.widget_refresh_thing).performClick();
        shownWidget(id, "Firenze (FI) oggi");
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.widget_refresh_thing).getVisibility());

        widget(id).findViewById(R.id.widget_container).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WeekOverview.class.getName(), opened.getComponent().getClassName());
        // The tap opens the comune shown after the refresh, not Milano's id 9.
        assertEquals(16, ((Comune) opened.getSerializableExtra("selected")).get_id_comune());
    }

    @Test
    public void onAServerErrorTheWidgetSaysSoAndOpensTheApp() {
        // With no active network the update fails and the widget shows its error text.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final int id = widgets.createWidget(MeteoInDirettaWidgetProvider.class, R.layout.widget_today_overview);
        StubServer.waitUntil(() -> widget(id).findViewById(R.id.widget_error_text) != null
                && widget(id).findViewById(R.id.widget_error_text).getVisibility() == View.VISIBLE);

        assertEquals(app.getString(R.string.widget_error), text(widget(id), R.id.widget_error_text));
        widget(id).findViewById(R.id.widget_container).performClick();
        // In the error state the container opens Splash rather than a week.
        assertEquals(Splash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetSettingsChooseAComuneOrTheDevicesPlace() {
        int id = widgets.createWidget(MeteoInDirettaWidgetProvider.class, R.layout.widget_today_overview);
        shownWidget(id, "Milano (MI) oggi");

        // setClass on the next line changes this intent itself, so reopening it further down
        // reaches WidgetSettings again.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetSettings settings = open(WidgetSettings.class, configure.setClass(app, WidgetSettings.class));
        ((EditText) settings.findViewById(R.id.widget_search)).setText("pad");
        ListView results = (ListView) settings.findViewById(R.id.widget_results_view);
        // Search matches by prefix, and "pad" puts Padova in the first row.
        assertEquals("Padova (PD)", rowText(results, 0, R.id.search_row_text));
        clickRow(results, 0);
        // A configure screen must return RESULT_OK together with the widget id for the launcher to
        // keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        shownWidget(id, "Padova (PD) oggi");

        settings = open(WidgetSettings.class, configure);
        // The auto option goes back to the device's place, which with no place set shows Milano
        // again.
        settings.findViewById(R.id.widget_settings_option_auto).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        shownWidget(id, "Milano (MI) oggi");
    }

    @Test
    public void unpaidScreensShowTheBannerAndTheFirstNavigationGoesThroughTheInterstitial() {
        Home home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.adContainer).getVisibility());
        assertEquals("Pubblicità", text(home, R.id.homeAd));
        assertNull(MeteoApplication.interstitialIntent);

        // On an unpaid app the first navigation is routed through the interstitial, and the intent
        // for Comuni is stored in interstitialIntent.
        home.findViewById(R.id.comuniContainer).performClick();
        Intent throughTheAd = MeteoApplication.interstitialIntent;
        assertEquals(Comuni.class.getName(), throughTheAd.getComponent().getClassName());
        Comuni comuni = follow(Comuni.class);
        assertEquals("Pubblicità", text(comuni, R.id.comuniAd));
        assertEquals(View.VISIBLE, comuni.findViewById(R.id.adContainer).getVisibility());

        comuni.findViewById(R.id.babItaBtn).performClick();
        follow(Overview.class);
        // The second navigation falls inside the same hour, so the stored intent is left as it was
        // and not replaced.
        assertSame(throughTheAd, MeteoApplication.interstitialIntent);
    }

    @Test
    public void removeAdsSaysThePurchaseIsNotAvailableAndTheAdsStay() {
        Home home = home();
        home.findViewById(R.id.remove_ad).performClick();
        RemoveAds removeAds = follow(RemoveAds.class);

        assertEquals(app.getString(R.string.not_available), text(removeAds, R.id.removeAdsMessage));
        // Reading with a default of true shows that false was actually stored.
        assertFalse(C_F.getSharedPreference(app).getBoolean("heist", true));
        assertEquals(View.VISIBLE, home().findViewById(R.id.adContainer).getVisibility());
    }

    @Test
    public void aPaidStoreHidesTheBannerAndSkipsTheInterstitial() {
        // From here the store answers as paid, so "heist" is set and both the banner and the
        // interstitial go.
        PaidStore.answerPaid();
        Home home = home();

        assertEquals(View.GONE, home.findViewById(R.id.adContainer).getVisibility());
        home.findViewById(R.id.comuniContainer).performClick();
        assertNull(MeteoApplication.interstitialIntent);
        Comuni comuni = follow(Comuni.class);
        assertEquals(View.GONE, comuni.findViewById(R.id.adContainer).getVisibility());
    }

    @Test
    public void infoMoreAndSegnalaOpenWithTheirLayouts() {
        Home home = home();
        shadowOf(home).clickMenuItem(R.id.action_info);
        Info info = follow(Info.class);
        assertEquals("Info", text(info, R.id.topTitle));
        assertEquals("Pubblicità", text(info, R.id.infoAd));

        More more = open(More.class, null);
        // Each of the three tiles is expected to start Comuni.
        for (int tile : new int[]{R.id.more_comuni_container, R.id.more_radar_container, R.id.more_info_container}) {
            more.findViewById(tile).performClick();
            assertEquals(Comuni.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        Segnala segnala = open(Segnala.class, null);
        assertNotNull(segnala.getSupportActionBar());
    }

    @Test
    public void theBarsAndMenusOpenTheirScreens() {
        Comuni comuni = open(Comuni.class, null);
        // Pairs each bottom bar button id with the screen it must start; each
        // getNextStartedActivity call consumes one started intent.
        Object[][] bottom = {{R.id.babHomeBtn, Home.class}, {R.id.babPreferitiBtn, Favorites.class}, {R.id.babItaBtn, Overview.class},
                {R.id.babRegioniBtn, Regioni.class}, {R.id.babCercaBtn, Comuni.class}, {R.id.babWebcamBtn, SearchCam.class}};
        for (Object[] button : bottom) {
            comuni.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        Object[][] menu = {{R.id.action_satelliti, SatellitiList.class}, {R.id.action_news, News.class}, {R.id.action_mappe, MappeList.class},
                {R.id.action_radar, RadarList.class}, {R.id.action_terremoti, TerremotiList.class}, {R.id.action_info, Info.class}};
        for (Object[] item : menu) {
            shadowOf(comuni).clickMenuItem((Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(comuni).clickMenuItem(R.id.action_segnala);
        // Segnala only shows this toast; the null next activity shows that nothing was started,
        // which holds because the loops above consumed every earlier intent.
        assertEquals("Questa funzionalità non è al momento disponibile.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        comuni.findViewById(R.id.topLeftBtn).performClick();
        // topLeftBtn acts as back and finishes the screen.
        assertTrue(comuni.isFinishing());
    }
}

/*
 * Checks three app rules under Robolectric, each through C_F or the widget provider. The
 * interstitial test moves the stored "lastInter" time around the one-hour mark, then sets "heist",
 * the flag that blockAds writes from the store's answer. The memory test fills
 * MeteoApplication.stack and holds a large array while checkMemory runs. The widget test imports
 * the comuni, places the device and waits on the stub server until each new widget shows the
 * expected comune.
 */
package net.ixroto.meteoindiretta;

import static net.ixroto.meteoindiretta.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.widget.MeteoInDirettaWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The hourly interstitial gate, the paid check and the widget's choice of comune. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    private Application app;
    /**
     * These are the same preferences C_F reads, so edits made here steer its answers directly.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = C_F.getSharedPreference(app);
    }

    @Test
    public void theInterstitialComesAtMostOnceAnHourAndNeverWhenPaid() {
        // The first call answers true and, as the next line shows, records the time, so a second
        // call made straight after is refused.
        assertTrue(C_F.needInterstitial(app));
        assertFalse(C_F.needInterstitial(app));

        // 3600000 ms minus 60000 ms is 59 minutes ago, which is still inside the hour; exactly
        // 3600000 ms ago already counts as past it.
        preferences.edit().putLong("lastInter", System.currentTimeMillis() - 3600000 + 60000).apply();
        assertFalse(C_F.needInterstitial(app));
        preferences.edit().putLong("lastInter", System.currentTimeMillis() - 3600000).apply();
        assertTrue(C_F.needInterstitial(app));

        // A last time of 0 is long past the hour, so only the "heist" flag can make this answer
        // false.
        preferences.edit().putLong("lastInter", 0).putBoolean("heist", true).apply();
        assertFalse(C_F.needInterstitial(app));
    }

    @Test
    public void cleaningMemoryFinishesEveryScreenButTheCurrentOne() {
        Activity current = Robolectric.buildActivity(Activity.class).create().get();
        Activity older = Robolectric.buildActivity(Activity.class).create().get();
        Activity newer = Robolectric.buildActivity(Activity.class).create().get();
        MeteoApplication.stack.clear();
        MeteoApplication.stack.addAll(List.of(current, older, newer));
        long[] inUse = new long[8 << 20]; // 64 MiB, above the 50 at which checkMemory cleans

        C_F.checkMemory(current);
        // Reading inUse after the call keeps the array reachable while checkMemory measures
        // memory.
        assertEquals(8 << 20, inUse.length);
        assertEquals(List.of(current), MeteoApplication.stack);
        assertTrue(older.isFinishing() && newer.isFinishing());
        assertFalse(current.isFinishing());
    }

    @Test
    public void blockAdsFollowsTheStoresAnswer() throws Exception {
        assertTrue(C_F.blockAds(app, new PaidStore()));
        assertTrue(preferences.getBoolean("heist", false));

        assertFalse(C_F.blockAds(app, IInAppBillingService.Stub.asInterface(null)));
        // Reading with a default of true proves that false was actually written; asInterface(null)
        // gives a null service here.
        assertFalse(preferences.getBoolean("heist", true));
    }

    @Test
    public void theWidgetShowsTheChosenComuneElseTheOneNearTheDevice() throws Exception {
        StubServer.start();
        new Comuni_table(app).addComuni();
        Screens.placeDevice(43.78, 11.24);
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        final int nearby = widgets.createWidget(MeteoInDirettaWidgetProvider.class, R.layout.widget_today_overview);
        StubServer.waitUntil(() -> "Firenze (FI) oggi".equals(todayOf(widgets, nearby)));

        // Only the widget created after these preferences are set is checked, and comune 7 is
        // expected to read as Roma.
        preferences.edit().putBoolean("isStaticLocation", true).putInt("idComune", 7).apply();
        final int chosen = widgets.createWidget(MeteoInDirettaWidgetProvider.class, R.layout.widget_today_overview);
        StubServer.waitUntil(() -> "Roma (RM) oggi".equals(todayOf(widgets, chosen)));
    }

    private static String todayOf(ShadowAppWidgetManager widgets, int id) {
        // Returns null while the layout still lacks widget_today, so the wait's equals check fails
        // until the loaded view arrives, and text() never meets a missing view.
        return widgets.getViewFor(id).findViewById(R.id.widget_today) == null ? null : text(widgets.getViewFor(id), R.id.widget_today);
    }
}

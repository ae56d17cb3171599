package net.ixroto.meteoindiretta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What a person does and reads on the app's screens. */
final class Screens {
    /** The screen in front, which Android pauses when another one opens. */
    private static ActivityController<? extends Activity> current;
    private static final List<Runnable> held = new ArrayList<Runnable>();

    private Screens() {
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    static ListView filledList(Activity activity, int id) {
        final ListView list = (ListView) activity.findViewById(id);
        StubServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens Home and waits for its header. */
    static Home home() {
        current = Robolectric.buildActivity(Home.class).setup();
        final Home home = (Home) current.get();
        StubServer.waitUntil(() -> text(home, R.id.nearbyComune).length() > 0);
        return home;
    }

    /** Opens Home and taps one of its tiles. */
    static void tapOnHome(int tile) {
        home().findViewById(tile).performClick();
    }

    static View currentPage(ViewPager pager) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView();
    }

    static ViewPager filledPager(Activity activity, int id) {
        final ViewPager pager = (ViewPager) activity.findViewById(id);
        StubServer.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return pager;
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Runs a task and returns the broadcast it sends. */
    static Intent broadcastOf(String action, Runnable task) {
        final Intent[] received = new Intent[1];
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter(action));
        task.run();
        StubServer.waitUntil(() -> received[0] != null);
        return received[0];
    }

    /** Opens a screen with this intent, as the screen before it would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        current = Robolectric.buildActivity(screen, intent).setup();
        return screen.cast(current.get());
    }

    /** Opens the screen that the app asked for last, as Android would, pausing the one in front. */
    static <T extends Activity> T follow(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        if (current != null && !current.get().isFinishing()) {
            current.pause();
        }
        return open(expected, next);
    }

    /** Turns the device, so that Android re-creates the screen in front. */
    static <T extends Activity> T turn(Class<T> screen) {
        current.recreate();
        return screen.cast(current.get());
    }

    /** Waits for the first dialog that is not a loading one, as the app shows an error. */
    static AlertDialog shownError() {
        StubServer.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> !(shown instanceof ProgressDialog)));
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(shown -> !(shown instanceof ProgressDialog)).findFirst().get();
    }

    /** Keeps the app's background tasks waiting, until leaveAndReturn. */
    static void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Leaves the screen in front while its waiting tasks answer, and comes back to it. */
    static void leaveAndReturn() {
        current.pause();
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            task.run();
        }
        held.clear();
        ShadowLooper.idleMainLooper();
        current.resume();
    }

    static void swipeLeft(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Lets the app read the device's place, and puts it at latitude, longitude. */
    static void placeDevice(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);
    }
}

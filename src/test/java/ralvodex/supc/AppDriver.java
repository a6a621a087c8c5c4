package ralvodex.supc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.esri.android.map.MapView;

import com.postalcode.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import ralvodex.supc.activity.MainActivity;
import ralvodex.supc.activity.SplashActivity;
import ralvodex.supc.fragments.HelpFragment;

/**
 * Takes the app from its start as a person would: the splash video plays to its end, MainActivity
 * opens with location granted, connectivity is announced and the GPS gives a fix.
 */
public final class AppDriver {

    /** A fix inside postal code 61187 of the stub data. */
    public static final double LAT = 25.3190, LON = 55.3900;

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The splash plays, its video ends, and the activity it starts is built. */
    public static ActivityController<MainActivity> startFromSplash() {
        freshProcess();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = (VideoView) splash.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Started past the first-run help, with the map set up and a GPS fix inside 61187. */
    public static MainActivity startWithMap() {
        HelpFragment.setShouldOpenHelp(false);
        MainActivity activity = startFromSplash().get();
        connect();
        fix(LAT, LON);
        return activity;
    }

    /**
     * Robolectric keeps static fields across tests but not preferences: the app's location store
     * starts anew, as in a new process, so it saves the first fix.
     */
    private static void freshProcess() {
        try {
            Field store = ralvodex.supc.managers.LocationManager.class.getDeclaredField("instance");
            store.setAccessible(true);
            store.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void connect() {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    public static void fix(double lat, double lon) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** Clicks a toolbar's navigation (back) button. */
    public static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    /** Sends one touch event to a view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper until done holds (background tasks post their results to it). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** The map shows a postal code or plot callout with these texts. */
    public static void assertCallout(MapView mapView, String title, String subtitle) {
        assertTrue(mapView.getCallout().isShowing());
        View content = mapView.getCallout().getContent();
        assertEquals(title, ((TextView) content.findViewById(R.id.tvPostalCode)).getText().toString());
        assertEquals(subtitle, ((TextView) content.findViewById(R.id.tvPCName)).getText().toString());
    }
}

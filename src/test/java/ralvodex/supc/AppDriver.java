package ralvodex.supc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.VideoView;

import com.postalcode.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /** Runs the main looper until the condition holds, letting background tasks (AsyncTask) finish. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}

package ralvodex.supc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.postalcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralvodex.supc.activity.MainActivity;
import ralvodex.supc.fragments.HelpFragment;

/**
 * Job 12: MainActivity opened by a share link (as the system starts it for the manifest's intent
 * filter) shows the place with its callout; a link it cannot resolve shows "cannot open".
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/share?" + query));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean cannotOpen(MainActivity activity) {
        return shows(activity.getWindow().getDecorView(), activity.getString(R.string.cannotOpenSharedLocation_txt));
    }

    /** Waits until the link's place shows in a callout or "cannot open" shows. */
    private static View calloutAfter(final MainActivity activity) throws Exception {
        final MapView map = activity.mEsriMapFragment.getMapView();
        AppDriver.await(() -> map.getCallout().isShowing() || cannotOpen(activity));
        return map.getCallout().isShowing() ? map.getCallout().getContent() : null;
    }

    /** The app started by a link: map set up (past first-run help) and a GPS fix. */
    private static MainActivity start(Intent link) {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HelpFragment.setShouldOpenHelp(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        AppDriver.connect();
        AppDriver.fix(AppDriver.LAT, AppDriver.LON);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void linksOpenTheirPlace() throws Exception {
        MainActivity activity = start(link("p=61187"));
        View callout = calloutAfter(activity);
        assertEquals("61187", text(callout, R.id.tvPostalCode));
        assertEquals("Al Majaz", text(callout, R.id.tvPCName));
        assertEquals("61187", text(activity.findViewById(android.R.id.content), R.id.search_text));

        callout = calloutAfter(start(link("uid=101")));
        assertEquals("Al Majaz Grand Mosque", text(callout, R.id.tvPOIAddress));
        assertEquals("Al Majaz", text(callout, R.id.tvPOIName));

        activity = start(link("plot=1&p=61187"));
        callout = calloutAfter(activity);
        assertEquals("61187-1", text(callout, R.id.tvPostalCode));
        assertEquals("61187-1", text(activity.findViewById(android.R.id.content), R.id.search_text));
        assertFalse(cannotOpen(activity));

        // A slash before the query; a link cut short after a key.
        for (String url : new String[]{"https://share.example/share/?p=61187", "https://share.example/share?p=61187&plot"}) {
            callout = calloutAfter(start(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
            assertEquals(url, "61187", text(callout, R.id.tvPostalCode));
        }
    }

    @Test
    public void unresolvedLinksShowCannotOpen() throws Exception {
        // No such postal code; no such plot; a plot link with non-digits; a uid the service rejects.
        for (String query : new String[]{"p=99999", "plot=9&p=61187", "plot=1x&p=61187", "uid=abc"}) {
            MainActivity activity = start(link(query));
            assertEquals(query, null, calloutAfter(activity));
            assertTrue(query, cannotOpen(activity));
        }
    }
}

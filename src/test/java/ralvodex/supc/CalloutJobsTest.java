/*
 * Drives MainActivity under Robolectric from a fresh start with a GPS fix, opens postal code, plot
 * and POI callouts by tapping the Esri map, and presses each callout button: favourite, share,
 * nearby, route and contact. The helpers turn map coordinates into screen touches, read icon
 * resource ids and texts, and pick graphics layers by position. Each test calls start first, which
 * sets activity and map. Values such as 61187, Al Majaz, the route figures and the share links
 * come from the data the app reads here, so they change when that data does.
 */
package ralvodex.supc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.postalcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ralvodex.supc.activity.MainActivity;
import ralvodex.supc.fragments.CatPOIsFragment;
import ralvodex.supc.managers.DataManager;
import ralvodex.supc.models.Place;

/**
 * Jobs 10, 11, 13, 14 and 15: the buttons of a callout opened by a tap on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class CalloutJobsTest {

    /**
     * Set by start; each test builds its own activity.
     */
    private MainActivity activity;
    /**
     * The map view of the Esri fragment. Taps, coordinate conversion and callouts all go through
     * it.
     */
    private MapView map;

    private void start() {
        // startWithMap turns off the first-run help before starting, so the help screen does not
        // cover the map.
        activity = AppDriver.startWithMap();
        map = activity.mEsriMapFragment.getMapView();
    }

    /** Taps the map at a map point (WKID 102100); returns the callout then showing, or null. */
    private View tap(double x, double y) {
        // Converts the map point to pixels at the current extent, so the tap lands on the same
        // place at any zoom.
        Point s = map.toScreenPoint(new Point(x, y));
        // A DOWN followed by an UP at the same spot counts as a single tap.
        AppDriver.touch(map, MotionEvent.ACTION_DOWN, (float) s.getX(), (float) s.getY());
        AppDriver.touch(map, MotionEvent.ACTION_UP, (float) s.getX(), (float) s.getY());
        // Runs the tap handling that was posted to the main looper, so the callout has opened
        // before it is read.
        AppDriver.idle();
        return map.getCallout().isShowing() ? map.getCallout().getContent() : null;
    }

    /** Full extent, then a tap inside a postal code. */
    private View tapPostalCode(double x, double y) {
        // Full extent keeps the scale coarse, so the tap selects the postal code rather than a
        // plot.
        activity.findViewById(R.id.fullExtent_image).performClick();
        return tap(x, y);
    }

    /** Zoomed in on the plot (scale <= 15000), then a tap on it. */
    private View tapPlot(double x, double y) {
        // Centres on the point at 1 map unit per pixel, which is fine enough for plots and keeps
        // the point on screen.
        map.zoomToResolution(new Point(x, y), 1);
        return tap(x, y);
    }

    private void click(View callout, int id) {
        // Idling afterwards runs the work the click posted, so the following asserts see its
        // result.
        callout.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static int drawable(View parent, int id) {
        // Compares icons by the resource id they were created from, so the active and inactive
        // states can be told apart.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Route, selection and POI graphics layers, in the order the map fragment adds them. */
    private GraphicsLayer graphicsLayer(int index) {
        List<GraphicsLayer> layers = new ArrayList<>();
        for (Layer layer : map.getLayers()) {
            // The exact class check leaves out subclasses of GraphicsLayer.
            if (layer.getClass() == GraphicsLayer.class) {
                layers.add((GraphicsLayer) layer);
            }
        }
        // Throws IndexOutOfBoundsException when fewer graphics layers exist than index requires.
        return layers.get(index);
    }

    private static void okWithName(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.etFavouriteName)).setText(name);
        // The host checks the name as soon as OK is clicked; the delayed hand-over is run by the
        // looper call that follows.
        dialog.findViewById(R.id.btnOk).performClick();
        // MainActivity hands a valid name on to the map after a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void favouriteIsNamedStoredListedAndRemoved() throws Exception {
        start();
        // This point lies in postal code 61187, as the favourite read back later shows.
        View callout = tapPostalCode(6166000, 2915000);
        click(callout, R.id.ivFav);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A name of only spaces is refused with a toast, and the dialog stays open for another
        // try.
        okWithName(dialog, "  ");
        assertEquals(activity.getString(R.string.favorite_name_empty_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // An accepted name closes the dialog and turns the favourite icon active.
        okWithName(dialog, "Home");
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_active_fav, drawable(callout, R.id.ivFav));

        // The favourites tab lists the one saved place, with its name and postal code.
        activity.findViewById(R.id.btnTabBarFav).performClick();
        AppDriver.idle();
        ListView list = (ListView) activity.findViewById(R.id.favoritesList);
        assertEquals(1, list.getAdapter().getCount());
        Place favourite = (Place) list.getAdapter().getItem(0);
        assertEquals("Home", favourite.getFavouriteName());
        assertEquals(61187, favourite.getPostalCode());
        activity.findViewById(R.id.btnTabBarFind).performClick();
        AppDriver.idle();
        // Opened again from a search result, it joins the recent places and keeps its name.
        activity.findViewById(R.id.rlQuickSearch).performClick();
        AppDriver.idle();
        // Declared final so the lambdas below can use it.
        final View search = activity.mEsriMapFragment.getQuickSearchFragment().getView();
        ((EditText) search.findViewById(R.id.search_src_text)).setText("61187");
        // Search results arrive from a background task, so the test waits until the list has rows.
        AppDriver.await(() -> ((RecyclerView) search.findViewById(R.id.results_list)).getChildCount() > 0);
        ((RecyclerView) search.findViewById(R.id.results_list)).getChildAt(0).performClick();
        AppDriver.idle();

        // A second point in the same postal code. The name "home" is refused as existing, which
        // shows the check ignores letter case.
        click(tapPostalCode(6168000, 2915000), R.id.ivFav);
        dialog = ShadowDialog.getLatestDialog();
        okWithName(dialog, "home");
        assertEquals(activity.getString(R.string.favourite_name_exists_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCancel).performClick();
        // After Cancel there is still one favourite; opening the place from search added none.
        assertEquals(1, DataManager.getAllFavourites().size());

        // Tapping the saved postal code again shows it is already a favourite, and a click removes
        // it without any dialog.
        callout = tapPostalCode(6166000, 2915000);
        assertEquals(R.drawable.ic_active_fav, drawable(callout, R.id.ivFav));
        click(callout, R.id.ivFav);
        assertEquals(R.drawable.ic_fav, drawable(callout, R.id.ivFav));
        assertTrue(DataManager.getAllFavourites().isEmpty());
    }

    private String sharedText(View callout) {
        // The share button is expected to start a chooser, not a send intent directly.
        click(callout, R.id.ivShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the shared text is read from
        // that inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsTextWithLink() {
        start();
        // A postal code link carries p=61187. The plot link adds plot=1, and its text shows
        // 61187-1.
        assertEquals("Postal code: 61187 - Al Majaz (shared from the Postal Code app)\n"
                + "https://share.example/share?p=61187", sharedText(tapPostalCode(6166000, 2915000)));
        assertEquals("Postal code: 61187-1 - Al Majaz (shared from the Postal Code app)\n"
                + "https://share.example/share?plot=1&p=61187", sharedText(tapPlot(6165300, 2914300)));
        // A POI: its marker tapped while nearby shows the POIs of 61187.
        click(tapPostalCode(6166000, 2915000), R.id.ivNearby);
        assertEquals("Place: Al Majaz Grand Mosque - Al Majaz (shared from the Postal Code app)\n"
                + "https://share.example/share?uid=101", sharedText(tap(6165500, 2914900)));
    }

    /** "label=count" of each visible cell of the nearby grid. */
    private String nearbyCells() {
        StringBuilder cells = new StringBuilder();
        // The grid's children are columns, and each column holds category cells.
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.gvNearbyCats);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup column = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < column.getChildCount(); j++) {
                View cell = column.getChildAt(j);
                // Hidden cells are skipped, while visible cells with a count of 0 are kept.
                if (cell.getVisibility() == View.VISIBLE) {
                    cells.append(text(cell, R.id.tvCatName)).append('=').append(text(cell, R.id.tvPlaceCount)).append(' ');
                }
            }
        }
        // trim removes the space left after the last cell.
        return cells.toString().trim();
    }

    @Test
    public void nearbyFillsGridListAndOpensPoi() {
        start();
        // Eleven categories, with the zero counts still shown.
        String cells = "Transport=1 Fuel Stations=1 Mosques=1 Health=1 Hotels=1 Restaurants=1 "
                + "ATMs, Banks & Exchange=1 Shopping=0 Places=1 Education=0 Other=0";
        View nearbyLayout = activity.findViewById(R.id.nearbyCatsLayout);
        View callout = tapPostalCode(6166000, 2915000);
        click(callout, R.id.ivNearby);
        assertEquals(View.VISIBLE, nearbyLayout.getVisibility());
        assertEquals(cells, nearbyCells());
        // Eight POI graphics, one for each place counted in the cells: the eight categories with 1
        // add up to 8.
        assertEquals(8, graphicsLayer(2).getNumberOfGraphics());
        assertEquals(R.drawable.ic_active_nearby, drawable(callout, R.id.ivNearby));
        // A second click turns nearby off, hides the grid and empties the POI layer.
        click(callout, R.id.ivNearby);
        assertEquals(View.GONE, nearbyLayout.getVisibility());
        assertEquals(0, graphicsLayer(2).getNumberOfGraphics());
        assertEquals(R.drawable.ic_nearby, drawable(callout, R.id.ivNearby));

        // The network gone while the plot's postal code is fetched: a message, and nearby is off.
        callout = tapPlot(6165300, 2914300);
        // Clicked without idling, so the network is already gone when the posted postal code fetch
        // runs.
        callout.findViewById(R.id.ivNearby).performClick();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored at the end of this step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.idle();
        assertEquals(activity.getString(R.string.noConnection_msg), text(activity.getWindow().getDecorView(), R.id.snackbar_text));
        // The latest dialog is not left open after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.ic_nearby, drawable(callout, R.id.ivNearby));
        // Restores the network so the next step can fetch again.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Plot 61187-1: the POIs of its postal code, with their distance from the plot.
        click(tapPlot(6165300, 2914300), R.id.ivNearby);
        assertEquals(cells, nearbyCells());
        // The cell tagged 012 is the one that opens Mosques, as the next asserts show.
        activity.findViewById(R.id.gvNearbyCats).findViewWithTag("012").performClick();
        AppDriver.idle();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(top instanceof CatPOIsFragment);
        assertEquals("Mosques", text(top.getView(), R.id.tvCatName));
        RecyclerView list = (RecyclerView) top.getView().findViewById(R.id.poi_list);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Al Majaz Grand Mosque", text(row, R.id.row_two_text));
        // The distance is measured from the plot, not from the GPS fix.
        assertEquals("509 m", text(row, R.id.distance_tv));
        // Picking a row returns to the map with that POI's callout open.
        row.performClick();
        AppDriver.idle();
        assertTrue(map.getCallout().isShowing());
        assertEquals("Al Majaz Grand Mosque", text(map.getCallout().getContent(), R.id.tvPOIAddress));
    }

    @Test
    public void routeIsDrawnSummedUpAndNavigated() throws Exception {
        start();
        final View summary = activity.findViewById(R.id.routingSummaryLayout);
        // The route destination lies in postal code 63311, as the summary shows later.
        View callout = tapPostalCode(6176000, 2909000);
        // Location services off: the settings dialog instead of a route.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the route button shows the location settings dialog instead of
        // routing.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(callout, R.id.ivRoute);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.locationServicesOff_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Closing the dialog without going to settings leaves the route summary hidden.
        dialog.dismiss();
        assertEquals(View.GONE, summary.getVisibility());

        // The fix turns the GPS provider back on and gives a fresh location.
        AppDriver.fix(AppDriver.LAT, AppDriver.LON);
        click(callout, R.id.ivRoute);
        // The route is computed in the background, so the test waits for the summary to appear.
        AppDriver.await(() -> summary.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals("(10.5 km)", text(summary, R.id.tvDistance));
        assertEquals("12.6 min", text(summary, R.id.tvTime));
        assertEquals("63311", text(summary, R.id.row_two_text));
        // The route layer, index 0, now holds two graphics.
        assertEquals(2, graphicsLayer(0).getNumberOfGraphics());
        assertEquals(R.drawable.ic_active_route, drawable(callout, R.id.ivRoute));

        click(summary, R.id.ivNavigation);
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The URI has the form google.navigation:q=lat,lon. Removing the prefix and splitting on
        // the comma leaves the two numbers.
        String[] latLon = navigation.getData().toString().replace("google.navigation:q=", "").split(",");
        // The destination matches to within 0.001 degree.
        assertEquals(25.2704, Double.parseDouble(latLon[0]), 1e-3);
        assertEquals(55.4800, Double.parseDouble(latLon[1]), 1e-3);

        // A second route click clears the summary, the route graphics and the active icon.
        click(callout, R.id.ivRoute);
        assertEquals(View.GONE, summary.getVisibility());
        assertEquals(0, graphicsLayer(0).getNumberOfGraphics());
        assertEquals(R.drawable.ic_route, drawable(callout, R.id.ivRoute));
    }

    private static ContentValues address(Intent intent) {
        // The first ContentValues row carries the postal address fields.
        return intent.<ContentValues>getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).get(0);
    }

    @Test
    public void addressGoesToNewOrExistingContact() {
        start();
        // Both contacts permissions are granted before the click that opens the new-or-existing
        // choice.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        click(tapPostalCode(6166000, 2915000), R.id.ivContact);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("61187", address(insert).getAsString(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
        assertEquals("Al Majaz", address(insert).getAsString(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

        click(tapPlot(6165300, 2914300), R.id.ivContact);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The fragment's request code 1001 in the low 16 bits, the fragment's index above them.
        assertEquals(1001, pick.requestCode & 0xffff);
        // Returns contact 42 as the picked result, which leads to an edit intent for that contact.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/42")));
        AppDriver.idle();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content://com.android.contacts/contacts/42", edit.getData().toString());
        // The plot's postal code, 61187-1, is what goes into the contact.
        assertEquals("61187-1", address(edit).getAsString(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
        assertEquals("Al Majaz", address(edit).getAsString(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
    }
}

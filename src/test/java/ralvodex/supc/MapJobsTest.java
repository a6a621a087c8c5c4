/*
 * Robolectric tests that drive the main activity's map screen through clicks, synthetic touches
 * and back presses, then check the map's layers, selections, callout and overlay panels. Each test
 * starts from the activity that AppDriver.startWithMap returns. Each helper here that acts on the
 * screen (click, back, tap) ends with AppDriver.idle, so posted work settles before the assertions
 * read state. Feature layers are found by the service name in their URL, while tiled and graphics
 * layers are read by position, so the tests depend on the layer order the map fragment sets up.
 */
package ralvodex.supc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Point;
import com.postalcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ralvodex.supc.activity.MainActivity;
import ralvodex.supc.fragments.CatPOIsFragment;
import ralvodex.supc.fragments.QuickSearchFragment;

/**
 * Jobs 3, 5, 6 and 20: the map's layers and buttons, taps on the map and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * Set again by start before every test, so no state carries over between tests; all helpers
     * reach views through it.
     */
    private MainActivity activity;
    private MapView mapView;

    @Before
    public void start() {
        activity = AppDriver.startWithMap();
        // The map is read from the activity's map fragment right after start, so the tests assume
        // it is already set up at this point.
        mapView = activity.mEsriMapFragment.getMapView();
    }

    @Test
    public void layersAndButtons() {
        Layer[] layers = mapView.getLayers();
        // Indices 0 to 2 are tiled layers, and only index 1 starts hidden, which is why the
        // basemap button checks below look at layer 1.
        assertEquals(8, layers.length);
        assertTrue(layers[0] instanceof ArcGISTiledMapServiceLayer && layers[0].isVisible());
        assertTrue(layers[1] instanceof ArcGISTiledMapServiceLayer && !layers[1].isVisible());
        assertTrue(layers[2] instanceof ArcGISTiledMapServiceLayer && layers[2].isVisible());
        assertTrue(layers[3] instanceof ArcGISFeatureLayer);
        // Found by URL segment rather than by index, so this holds wherever the plot feature layer
        // sits after index 3.
        assertTrue(layer("SUPC_PLOT_NUMBER") != null);

        // Two clicks show and then hide layer 1, which proves the button toggles the layer rather
        // than only switching it on.
        click(R.id.basemap_image);
        assertTrue(mapView.getLayer(1).isVisible());
        click(R.id.basemap_image);
        assertFalse(mapView.getLayer(1).isVisible());

        // The location display's fix is taken before any navigation, because the location button
        // must later recentre on this X.
        Point fix = mapView.getLocationDisplayManager().getPoint();
        View location = activity.findViewById(R.id.location_image);
        // The location button starts activated. Full extent deactivates it and zooms out past
        // resolution 10, and pressing location again reactivates it at resolution 0.56 on the fix.
        assertTrue(location.isActivated());
        click(R.id.fullExtent_image);
        assertFalse(location.isActivated());
        assertTrue(mapView.getResolution() > 10);
        click(R.id.location_image);
        assertTrue(location.isActivated());
        assertEquals(0.56, mapView.getResolution(), 1e-9);
        assertEquals(fix.getX(), mapView.getCenter().getX(), 1e-6);

        click(R.id.fullExtent_image);
        // With both the GPS and network providers disabled, the location button shows the
        // location-services-off dialog instead of zooming, and the dialog's positive button starts
        // the system location settings screen.
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(R.id.location_image);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.locationServicesOff_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // After the map is rotated, a pointer move is sent through the pinch listener before the
        // compass is read. The compass must then show the same 40 degrees, and clicking it resets
        // both the map and the compass to 0.
        mapView.setRotationAngle(40);
        mapView.getOnPinchListener().postPointersMove(0, 0, 0, 0, 0);
        View compass = activity.findViewById(R.id.compassBtn);
        assertEquals(40f, compass.getRotation(), 0);
        click(R.id.compassBtn);
        assertEquals(0, mapView.getRotationAngle(), 0);
        assertEquals(0f, compass.getRotation(), 0);
    }

    @Test
    public void tapSelectsPlotOrPostalCodeAndMissClears() {
        // Zoomed in on the fix: a tap on plot 61187-1 opens the plot callout.
        assertTrue(mapView.getScale() <= 15000);
        // At scale 15000 or closer, this tap lands on a plot: the callout shows plot 61187-1 and
        // exactly one plot feature is selected.
        tap(6165300, 2914300);
        AppDriver.assertCallout(mapView, "61187-1", "Al Majaz");
        assertEquals(1, layer("SUPC_PLOT_NUMBER").getSelectionIDs().length);

        // After full extent, a tap on the same area selects the postal-code polygon instead. It
        // clears the plot selection and leaves exactly one highlight graphic on graphics layer 5.
        click(R.id.fullExtent_image);
        tap(6166000, 2915000);
        AppDriver.assertCallout(mapView, "61187", "Al Majaz");
        ArcGISFeatureLayer postalCodes = layer("SUPC_POSTAL_CODE_INFO_R2");
        assertEquals(1, postalCodes.getSelectionIDs().length);
        assertEquals("61187", postalCodes.getGraphic(postalCodes.getSelectionIDs()[0]).getAttributeValue("POST_CODE"));
        assertEquals(0, layer("SUPC_PLOT_NUMBER").getSelectionIDs().length);
        assertEquals(1, ((GraphicsLayer) mapView.getLayer(5)).getNumberOfGraphics());

        // A tap away from the area is a miss: it hides the callout, clears the selection and
        // highlight, and resets the search bar to the quick-search prompt.
        tap(6195000, 2925000);
        assertFalse(mapView.getCallout().isShowing());
        assertEquals(0, postalCodes.getSelectionIDs().length);
        assertEquals(0, ((GraphicsLayer) mapView.getLayer(5)).getNumberOfGraphics());
        assertEquals(activity.getString(R.string.quickSearch_txt),
                ((TextView) activity.findViewById(R.id.search_text)).getText().toString());
    }

    @Test
    public void backClosesNearbyRouteCalloutThenOverlaysThenLeaves() throws Exception {
        click(R.id.fullExtent_image);
        // This tap opens the postal-code callout. Its nearby button shows the panel
        // asynchronously, so the test waits for the panel to become visible.
        tap(6166000, 2915000);
        View callout = mapView.getCallout().getContent();
        callout.findViewById(R.id.ivNearby).performClick();
        final View nearby = activity.findViewById(R.id.nearbyCatsLayout);
        AppDriver.await(() -> nearby.getVisibility() == View.VISIBLE);
        // The first back press closes only the nearby panel.
        back();
        assertEquals(View.GONE, nearby.getVisibility());

        tap(6166000, 2915000);
        mapView.getCallout().getContent().findViewById(R.id.ivRoute).performClick();
        final View route = activity.findViewById(R.id.routingSummaryLayout);
        AppDriver.await(() -> route.getVisibility() == View.VISIBLE);

        // Quick search opens on top of the route. Back removes only that fragment and leaves the
        // route summary visible.
        click(R.id.rlQuickSearch);
        assertTrue(top() instanceof QuickSearchFragment);
        back();
        assertFalse(top() instanceof QuickSearchFragment);
        assertEquals(View.VISIBLE, route.getVisibility());

        // The remaining back presses close things in order: first the route summary, then the
        // callout together with its selection. Only the press after that finishes the activity.
        back();
        assertEquals(View.GONE, route.getVisibility());
        assertTrue(mapView.getCallout().isShowing());
        back();
        assertFalse(mapView.getCallout().isShowing());
        assertEquals(0, layer("SUPC_POSTAL_CODE_INFO_R2").getSelectionIDs().length);
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backInCategoryListLeavesRouteFirst() throws Exception {
        click(R.id.fullExtent_image);
        tap(6166000, 2915000);
        mapView.getCallout().getContent().findViewById(R.id.ivNearby).performClick();
        // The nearby grid fills asynchronously. Clicking the first child of its first cell opens a
        // category place list in the full-screen container.
        final ViewGroup grid = (ViewGroup) activity.findViewById(R.id.gvNearbyCats);
        AppDriver.await(() -> grid.getChildCount() > 0);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        AppDriver.idle();
        assertTrue(top() instanceof CatPOIsFragment);
        ((RecyclerView) top().getView().findViewById(R.id.poi_list)).getChildAt(0).performClick();
        AppDriver.idle();
        mapView.getCallout().getContent().findViewById(R.id.ivRoute).performClick();
        final View route = activity.findViewById(R.id.routingSummaryLayout);
        AppDriver.await(() -> route.getVisibility() == View.VISIBLE);
        assertTrue(top().isHidden());

        // Back leaves the route first: the summary goes, the list shows again, and the callout
        // read is the postal code 61187 one.
        back();
        assertEquals(View.GONE, route.getVisibility());
        assertFalse(top().isHidden());
        AppDriver.assertCallout(mapView, "61187", "Al Majaz");
        // The next back press removes the list and leaves the nearby panel visible. A further
        // press hides the panel without finishing the activity.
        back();
        assertEquals(null, top());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nearbyCatsLayout).getVisibility());
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.nearbyCatsLayout).getVisibility());
        assertFalse(activity.isFinishing());
    }

    private void click(int id) {
        // Every click is followed by idle, so posted fragment transactions and callbacks run
        // before the caller asserts.
        activity.findViewById(id).performClick();
        AppDriver.idle();
    }

    private void back() {
        activity.onBackPressed();
        AppDriver.idle();
    }

    private android.support.v4.app.Fragment top() {
        // Returns the fragment in the full-screen container, or null when the container is empty.
        return activity.getSupportFragmentManager().findFragmentById(MainActivity.FULL_SCREEN_CONTAINER);
    }

    private ArcGISFeatureLayer layer(String service) {
        for (Layer layer : mapView.getLayers()) {
            // The service name must match a whole segment between slashes. For example,
            // "SUPC_PLOT" would not match ".../SUPC_PLOT_NUMBER/...". The first matching feature
            // layer wins; null means none matched.
            if (layer instanceof ArcGISFeatureLayer && layer.getUrl().contains("/" + service + "/")) {
                return (ArcGISFeatureLayer) layer;
            }
        }
        return null;
    }

    /** Drags the map point to the view's centre, then taps it. */
    private void tap(double x, double y) {
        // The target's screen position can lie anywhere for the current extent. The first press,
        // drag and release pans that point under (cx, cy), so the second press and release at the
        // same pixel hits the given map coordinate.
        Point from = mapView.toScreenPoint(new Point(x, y));
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
        AppDriver.touch(mapView, MotionEvent.ACTION_DOWN, (float) from.getX(), (float) from.getY());
        AppDriver.touch(mapView, MotionEvent.ACTION_MOVE, cx, cy);
        AppDriver.touch(mapView, MotionEvent.ACTION_UP, cx, cy);
        AppDriver.touch(mapView, MotionEvent.ACTION_DOWN, cx, cy);
        AppDriver.touch(mapView, MotionEvent.ACTION_UP, cx, cy);
        AppDriver.idle();
    }
}

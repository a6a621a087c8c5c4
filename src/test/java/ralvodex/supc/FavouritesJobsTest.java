/*
 * Exercises the Favourites tab of a started MainActivity. A plot becomes a favourite through the
 * map callout's star and name dialog; the test then checks the tab's list, opens the place's
 * callout from a row, and swipes a row to reveal a Delete control whose click empties storage and
 * the list and resets the callout's star. openFavourites clicks the tab again each time and
 * returns the list view found afresh, and iconOf compares star states by the resource each
 * drawable was created from.
 */
package ralvodex.supc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.postalcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ralvodex.supc.activity.MainActivity;
import ralvodex.supc.managers.DataManager;

/**
 * Job 16: the Favourites tab lists the stored favourites, a row tap opens the place on the map and
 * a swipe + Delete removes it from storage, the list and the map callout's favourite icon.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobsTest {

    @Test
    public void favouritesTabListsOpensAndDeletes() {
        MainActivity activity = AppDriver.startWithMap();
        ListView list = openFavourites(activity);
        // With no favourites the list is empty and the no-data message is visible.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoDataMsg).getVisibility());

        // Favourite plot 61187-3 from its callout: tap it on the map, the star, a name, OK.
        activity.findViewById(R.id.btnTabBarFind).performClick();
        AppDriver.idle();
        MapView map = (MapView) activity.findViewById(R.id.mapView);
        // Map coordinates are turned into a screen point, and the single-tap listener is called
        // with it directly.
        Point tap = map.toScreenPoint(new Point(6166100, 2914300));
        map.getOnSingleTapListener().onSingleTap((float) tap.getX(), (float) tap.getY());
        AppDriver.idle();
        map.getCallout().getContent().findViewById(R.id.ivFav).performClick();
        AppDriver.idle();
        // The name dialog is read as the first child fragment of the map fragment.
        DialogFragment dialog = (DialogFragment) activity.mEsriMapFragment.getChildFragmentManager().getFragments().get(0);
        ((EditText) dialog.getView().findViewById(R.id.etFavouriteName)).setText("Home");
        dialog.getView().findViewById(R.id.btnOk).performClick();
        // The clock moves 300 ms ahead so that work scheduled after OK runs before storage is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, DataManager.getAllFavourites().size());

        list = openFavourites(activity);
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoDataMsg).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("Home", ((TextView) row.findViewById(R.id.row_one_text)).getText().toString());
        // The row shows the favourite's name on its first line and the postal code with its plot
        // on the second.
        assertEquals("61187-3", ((TextView) row.findViewById(R.id.row_two_text)).getText().toString());

        // A row tap goes back to the map with the place's callout, its star on.
        list.performItemClick(row, 0, 0);
        AppDriver.idle();
        View callout = map.getCallout().getContent();
        assertTrue(map.getCallout().isShowing());
        assertEquals("61187-3", ((TextView) callout.findViewById(R.id.tvPostalCode)).getText().toString());
        // A favourite place's callout shows the active star.
        assertEquals(R.drawable.ic_active_fav, iconOf(callout));

        // Swipe the row in the list's direction (left in English) and tap Delete.
        list = openFavourites(activity);
        row = list.getChildAt(0);
        // The touch starts 20 px inside the row's right edge at its vertical middle, moves 60 px
        // and then 150 px left, and lifts there.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 20;
        AppDriver.touch(list, MotionEvent.ACTION_DOWN, x, y);
        AppDriver.touch(list, MotionEvent.ACTION_MOVE, x - 60, y);
        AppDriver.touch(list, MotionEvent.ACTION_MOVE, x - 150, y);
        AppDriver.touch(list, MotionEvent.ACTION_UP, x - 150, y);
        // The Delete text is the first child of the row's second child, the layout that the swipe
        // makes visible.
        TextView delete = (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        AppDriver.idle();
        assertEquals(0, DataManager.getAllFavourites().size());
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoDataMsg).getVisibility());
        // The callout kept from before now shows the inactive star.
        assertEquals(R.drawable.ic_fav, iconOf(callout));
    }

    private static ListView openFavourites(MainActivity activity) {
        activity.findViewById(R.id.btnTabBarFav).performClick();
        AppDriver.idle();
        return (ListView) activity.findViewById(R.id.favoritesList);
    }

    private static int iconOf(View callout) {
        return shadowOf(((ImageView) callout.findViewById(R.id.ivFav)).getDrawable()).getCreatedFromResId();
    }
}

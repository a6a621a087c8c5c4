/*
 * Robolectric tests for the quick-search screen: text set into its search field starts background
 * searches, and drain waits on AsyncTask.SERIAL_EXECUTOR and then idles so the results list can be
 * read. rows binds every adapter position with its sticky header and sorts the strings, because
 * postal-code and place results can arrive in either order. recentRows and clickRow read only the
 * children the list has laid out. Further tests cover voice search through the permission request
 * and the recognizer result, header taps that zoom the map, the where-clauses the map fragment
 * builds, and the size limit of DataManager's history.
 */
package ralvodex.supc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.postalcode.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import ralvodex.supc.activity.MainActivity;
import ralvodex.supc.fragments.EsriMapFragment;
import ralvodex.supc.fragments.QuickSearchFragment;
import ralvodex.supc.managers.DataManager;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.PostalCode;
import ralvodex.supc.utils.LanguageUtils;

/**
 * Jobs 7-9: quick search, voice search and area headers, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Set again before each test by start.
     */
    private MainActivity activity;
    private MapView mapView;

    @Before
    public void start() {
        activity = AppDriver.startWithMap();
        mapView = activity.mEsriMapFragment.getMapView();
    }

    @Test
    public void searchListsSectionsAndResultsJoinRecentPlaces() throws Exception {
        QuickSearchFragment search = openSearch();
        // Before any text is typed, the no-data message is shown.
        assertEquals(View.VISIBLE, view(search, R.id.tvNoDataMsg).getVisibility());
        type(search, "zubara");
        // A query with no match shows the tvMsg message view instead.
        assertEquals(View.VISIBLE, view(search, R.id.tvMsg).getVisibility());
        // "majaz" matches two postal codes and nine places. The list is compared sorted, so this
        // order is alphabetical, not the display order.
        RecyclerView list = type(search, "majaz");
        assertEquals(Arrays.asList("Al Majaz: 61187", "Al Majaz: 61188", "Places of interest: Al Majaz Grand Mosque Al Majaz",
                "Places of interest: Corner Cafe Al Majaz", "Places of interest: Lagoon View Hotel Al Majaz",
                "Places of interest: Lakeside Bank ATM Al Majaz", "Places of interest: Majaz Bus Stop Al Majaz",
                "Places of interest: Majaz Family Clinic Al Majaz", "Places of interest: Majaz Fuel Station Al Majaz",
                "Places of interest: Majaz Waterfront Park Al Majaz", "Places of interest: Pearl Restaurant Al Majaz"), rows(list));
        // Picking a row leaves the search screen, shows the callout and copies the code into the
        // map's search bar.
        clickRow(list, "61187");
        AppDriver.assertCallout(mapView, "61187", "Al Majaz");
        assertEquals("61187", ((TextView) activity.findViewById(R.id.search_text)).getText().toString());

        // The searched code comes back as the query; five digits get a dash appended.
        search = openSearch();
        list = (RecyclerView) view(search, R.id.results_list);
        // The restored query starts its own search, so the test drains before reading the query
        // and rows.
        drain();
        assertEquals("61187-", ((SearchView) view(search, R.id.svsearch)).getQuery().toString());
        assertEquals(Collections.singletonList("Al Majaz: 61187"), rows(list));
        // A plot number typed, then deleted with the added dash: the five digits are left.
        type(search, "61187-1");
        type(search, "61187-");
        type(search, "61187");
        assertEquals("61187", ((SearchView) view(search, R.id.svsearch)).getQuery().toString());

        // "61187-1" is a plot query. The three rows are plot numbers 1, 12 and 13, each under the
        // header for its area.
        list = type(search, "61187-1");
        assertEquals(Arrays.asList("Al Majaz: 1", "Al Qasimia: 12", "Al Qasimia: 13"), rows(list));
        clickRow(list, "1");
        AppDriver.assertCallout(mapView, "61187-1", "Al Majaz");
        search = openSearch();
        // A place picked from a "mosque" search opens a place callout, whose address view holds
        // the place name.
        clickRow(type(search, "mosque"), "Al Majaz Grand Mosque Al Majaz");
        View poi = mapView.getCallout().getContent();
        assertEquals("Al Majaz Grand Mosque", ((TextView) poi.findViewById(R.id.tvPOIAddress)).getText().toString());

        // Empty text shows the recent places, newest first.
        search = openSearch();
        list = type(search, "");
        // These are the three picks above, newest first: place, plot, then postal code. Clearing
        // is confirmed through a dialog and empties the stored history.
        assertEquals(Arrays.asList("Al Majaz Grand Mosque Al Majaz", "61187-1 Al Majaz", "61187 Al Majaz"), recentRows(list));
        view(search, R.id.tvClear).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(0, DataManager.getAllHistory().size());
        assertEquals(View.VISIBLE, view(search, R.id.tvNoDataMsg).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, typing shows the no-connection snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(search, "nahda");
        assertEquals(activity.getString(R.string.noConnection_msg), snack());
    }

    @Test
    public void voiceResultBecomesTheQuery() throws Exception {
        activity.findViewById(R.id.ivVoiceSearch).performClick();
        // The voice button first requests record-audio permission. The grant is simulated by
        // granting it in the shadow application and then calling the result callback with the
        // request's code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        assertEquals(audio[0], request.requestedPermissions[0]);
        shadowOf(AppDriver.app()).grantPermissions(audio);
        activity.onRequestPermissionsResult(request.requestCode, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.idle();

        // After the grant the speech recognizer is started for a result with English as its
        // language. The first of the returned alternatives, "nahda", becomes the query.
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        assertEquals("en", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("nahda", "nada")));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, result);
        QuickSearchFragment search = activity.mEsriMapFragment.getQuickSearchFragment();
        assertEquals("nahda", search.getSearchedText());
        drain();
        RecyclerView list = (RecyclerView) view(search, R.id.results_list);
        assertEquals(Arrays.asList("Al Nahda: 61210", "Places of interest: Community Hall Al Nahda",
                "Places of interest: Nahda Shopping Mall Al Nahda"), rows(list));

        view(search, R.id.ivVoiceSearch).performClick();
        AppDriver.idle();
        recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled recognizer result shows the speech-to-text error snackbar.
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertEquals(activity.getString(R.string.speech_to_text_error_msg), snack());
    }

    @Test
    public void voiceSearchWithoutRecognizerSaysSo() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With checkActivities on, starting an intent that no activity resolves fails. The voice
        // click must then report the error snackbar and leave the search field focusable.
        shadowOf(AppDriver.app()).checkActivities(true);
        activity.findViewById(R.id.ivVoiceSearch).performClick();
        AppDriver.idle();
        assertEquals(activity.getString(R.string.speech_to_text_error_msg), snack());
        assertTrue(view(activity.mEsriMapFragment.getQuickSearchFragment(), R.id.svsearch).isFocusable());
    }

    @Test
    public void areaHeaderClickHighlightsAndZoomsToArea() throws Exception {
        QuickSearchFragment search = openSearch();
        RecyclerView list = type(search, "61");
        // Drawing into a bitmap lays out the list and its sticky headers. The y just above the
        // third child is recorded from this earlier, larger result set.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        int formerHeader = list.getChildAt(2).getTop() - 2; // Al Nahda, above 61210
        // With only two results for "6118", no header is drawn at the recorded y, so a tap there
        // leaves the search fragment attached.
        list = type(search, "6118");
        assertEquals(Arrays.asList("Al Majaz: 61187", "Al Majaz: 61188"), rows(list));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // Where the earlier results had a header, these have none: a tap there opens nothing.
        AppDriver.touch(list, MotionEvent.ACTION_DOWN, 20, formerHeader);
        AppDriver.touch(list, MotionEvent.ACTION_UP, 20, formerHeader);
        assertTrue(search.isAdded());
        long now = SystemClock.uptimeMillis();
        // y = 5 lies on the top header. Tapping it closes search and draws one area graphic on
        // layer 5. It also centres the map on that area's envelope: x runs from 6165000 to
        // 6169000, so the centre x is (6165000 + 6169000) / 2 = 6167000.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 5, 0));
        AppDriver.idle();

        assertFalse(search.isAdded());
        GraphicsLayer segments = (GraphicsLayer) mapView.getLayer(5);
        assertEquals(1, segments.getNumberOfGraphics());
        Envelope area = new Envelope();
        segments.getGraphic(segments.getGraphicIDs()[0]).getGeometry().queryEnvelope(area);
        assertEquals(6165000, area.getXMin(), 1);
        assertEquals(6169000, area.getXMax(), 1);
        assertEquals(6167000, mapView.getCenter().getX(), 1);
        assertEquals(2915000, mapView.getCenter().getY(), 1);
    }

    @Test
    public void queryTextRules() throws Exception {
        // Seven digits without a dash are no plot query: no plots of other zones are listed.
        QuickSearchFragment search = openSearch();
        RecyclerView list = type(search, "6118712");
        assertEquals(0, list.getAdapter().getItemCount());

        EsriMapFragment map = activity.mEsriMapFragment;
        // Single quotes are doubled inside the LIKE pattern, so it's becomes 'it''s'. For the plot
        // query, "61187-1" splits at the dash into a zone equality and a plot-number LIKE.
        assertEquals("POST_CODE LIKE '%it''s%' or AREA_NAME1 LIKE '%it''s%'", map.getPCQueryParam("it's").getWhere());
        assertEquals("Label LIKE '%it''s%' or AREA_NAME_E LIKE '%it''s%'", map.getPOIQueryParam("it's").getWhere());
        assertEquals("Postal_Code_Fi_POSTAL_CODE_ZONE=61187 AND Postal_Code_Fi_POSTAL_CODE_NUMB LIKE '%1%'",
                map.getPlotQueryParam("61187-1").getWhere());
        // In Arabic the postal-code and place clauses use different area and label fields. The
        // language is set back to English so the rest of this test runs as before.
        LanguageUtils.setLanguage(activity, "ar");
        assertEquals("POST_CODE LIKE '%ال%' or AREA_NAME_ LIKE '%ال%'", map.getPCQueryParam("ال").getWhere());
        assertEquals("Label_Arabic LIKE '%ال%' or Area_Name_Arb LIKE '%ال%'", map.getPOIQueryParam("ال").getWhere());
        LanguageUtils.setLanguage(activity, "en");

        // A plot search still waiting for its answer when the screen is left delivers nothing.
        Semaphore answer = new Semaphore(0);
        // A task waiting on the semaphore blocks the serial executor, so the plot search queues
        // behind it. The screen is left before release, and after the late answer the fragment
        // must still be detached.
        AsyncTask.SERIAL_EXECUTOR.execute(answer::acquireUninterruptibly);
        ((EditText) view(search, R.id.search_src_text)).setText("61187-9");
        activity.onBackPressed();
        AppDriver.idle();
        answer.release();
        drain();
        assertFalse(search.isAdded());
    }

    @Test
    public void historyKeepsTheNewestTwenty() {
        // There are 22 distinct codes, 61001 to 61022, spaced one second apart on the clock, and
        // then 61005 is added again.
        for (int i = 1; i <= 22; i++) {
            DataManager.addToHistory(new PostalCode(null, "POST_CODE", "Area " + i, "", 0, 0, "", i, "", "6" + (1000 + i)));
            SystemClock.sleep(1000);
        }
        DataManager.addToHistory(new PostalCode(null, "POST_CODE", "Area 5", "", 0, 0, "", 5, "", "61005"));
        List<Place> history = DataManager.getAllHistory();
        // Twenty are kept, newest first: 61005 moves to the front without a second copy, followed
        // by 61022 down to 61006 and then 61004 and 61003. That puts 61003 at index 19 and drops
        // 61002 and 61001.
        assertEquals(20, history.size());
        assertEquals(61005, history.get(0).getPostalCode());
        assertEquals(61022, history.get(1).getPostalCode());
        assertEquals(61003, history.get(19).getPostalCode());
    }

    private QuickSearchFragment openSearch() {
        // The fragment is fetched only after idle, so the click's fragment transaction has run.
        activity.findViewById(R.id.rlQuickSearch).performClick();
        AppDriver.idle();
        return activity.mEsriMapFragment.getQuickSearchFragment();
    }

    private static View view(QuickSearchFragment search, int id) {
        return search.getView().findViewById(id);
    }

    private RecyclerView type(QuickSearchFragment search, String text) throws Exception {
        ((EditText) view(search, R.id.search_src_text)).setText(text);
        drain();
        return (RecyclerView) view(search, R.id.results_list);
    }

    /** Waits until the background searches are done and their results delivered. */
    private static void drain() throws Exception {
        // The serial executor runs tasks one at a time in order, so this latch counts down only
        // after every search queued before it. Idle then lets their results reach the list on the
        // main thread. The 10 second limit fails the test instead of letting it hang.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        AppDriver.idle();
    }

    /** Each result as "section: texts", sorted (the two searches may answer in either order). */
    private static List<String> rows(RecyclerView list) {
        // Fresh header and row holders are bound for every adapter position, not just the laid-out
        // children, so rows beyond the visible area are included too.
        RecyclerView.Adapter adapter = list.getAdapter();
        StickyRecyclerHeadersAdapter headers = (StickyRecyclerHeadersAdapter) adapter;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder header = headers.onCreateHeaderViewHolder(list);
            headers.onBindHeaderViewHolder(header, i);
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) header.itemView.findViewById(R.id.header_text)).getText() + ": " + texts(row.itemView));
        }
        Collections.sort(rows);
        return rows;
    }

    private static List<String> recentRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, in display order, so callers can assert order here,
        // unlike with rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row's joined text must equal the given text exactly. If no laid-out child
            // matches, an AssertionError names the missing row.
            if (texts(list.getChildAt(i)).equals(text)) {
                list.getChildAt(i).performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // A visible TextView gives its text plus one space, and a hidden one gives nothing.
            // Groups join their children recursively and trim, so two visible views "61187" and
            // "Al Majaz" give "61187 Al Majaz". Other views give "".
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString().trim();
    }

    private String snack() {
        // Reads the text view with the snackbar's text id from the activity's views.
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }
}

/*
 * Drives the Contact us screen of MainActivity end to end under Robolectric. open() reaches the
 * screen through the Info tab, fill() and the photo helpers act on its form, and assertErrors and
 * assertSnack read back field errors and the snack bar. The activity and screen fields are shared
 * by every helper and are replaced by open() and recreate(), so views are always looked up on the
 * current screen. A gallery photo arrives as a file Uri in the picked result, while a camera photo
 * is written by the test to the file named in the capture intent before an empty result is
 * delivered. The first test then queries the feedback feature service to check the stored record
 * and its attachments.
 */
package ralvodex.supc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.query.HostedService;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;
import com.postalcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ralvodex.supc.activity.MainActivity;

/**
 * Job 19: Contact us, its validation, its photo slots and the submission to the feedback service.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsJobsTest {

    /**
     * Base URL of the feature service that submissions reach; the record is queried on layer 0 and
     * attachments are read from the service by the record's id.
     */
    private static final String FEEDBACK =
            "https://services7.arcgis.com/YOUR_ORG_ID/arcgis/rest/services/SUPC_FEEDBACK_R2/FeatureServer";

    /**
     * Reassigned by open() and recreate(); after a recreation, views found through an older
     * instance would no longer be on screen.
     */
    private MainActivity activity;
    private View screen;

    @Test
    public void submitSendsFeedbackWithPhotos() throws Exception {
        open();
        // The three contents differ in length, so each stored attachment can be matched to the
        // photo it came from.
        byte[] a = {1}, b = {2, 2}, c = {3, 3, 3};
        // A picked file that can't be read fills no slot.
        addFromGallery(null);
        // Slot 0 keeps a null tag; a filled slot holds its file path as the tag, as the later
        // getTag() and new File(gone) rely on.
        assertSnack(activity.getString(R.string.cannotLoadImage_msg));
        LinearLayout slots = (LinearLayout) screen.findViewById(R.id.photosLL);
        assertNull(slots.getChildAt(0).getTag());
        // Slots fill in order: a goes to slot 0, b from the camera to slot 1, c to slot 2.
        addFromGallery(a);
        addFromCamera(b, false);
        addFromGallery(c);
        // The paths of b and c are kept so the shift after a removal can be checked against them.
        Object pathB = slots.getChildAt(1).getTag(), pathC = slots.getChildAt(2).getTag();

        // Three slots are full: no fourth photo, the button is disabled.
        View add = screen.findViewById(R.id.ivTakePic);
        // If the click opened the photo chooser, a new dialog would become the latest one, so
        // assertSame proves that nothing opened.
        Dialog last = ShadowDialog.getLatestDialog();
        add.performClick();
        AppDriver.idle();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertFalse(add.isEnabled());

        // Removing the first photo moves the other two up a slot.
        slots.getChildAt(0).findViewById(R.id.tvDelete).performClick();
        // Freeing a slot enables the add button again.
        assertTrue(add.isEnabled());
        // After slot 0 is removed, b's path sits in slot 0, c's in slot 1, and slot 2 is empty.
        assertEquals(pathB, slots.getChildAt(0).getTag());
        assertEquals(pathC, slots.getChildAt(1).getTag());
        assertNull(slots.getChildAt(2).getTag());
        // The delete control shows only on a filled slot.
        assertEquals(View.VISIBLE, slots.getChildAt(1).findViewById(R.id.tvDelete).getVisibility());
        assertEquals(View.GONE, slots.getChildAt(2).findViewById(R.id.tvDelete).getVisibility());

        // A failed submission says so and leaves the form to send again: a picked photo since gone
        // from the device, then a comment longer than the service's field.
        View submit = screen.findViewById(R.id.ivSubmit);
        // a fills the free slot 2; deleting its file afterwards makes the submission fail when it
        // reads that photo.
        addFromGallery(a);
        String gone = (String) slots.getChildAt(2).getTag();
        new File(gone).delete();
        // A valid form, so the failure below comes from the photo and not from validation.
        fill("Sara", "sara@example.com", "0501234567", "Wrong code");
        submit.performClick();
        AppDriver.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(submit.isEnabled());
        // The snack's text is the path of the missing file itself.
        assertSnack(gone);
        // The missing photo is removed so that the next attempt fails only on the comment.
        slots.getChildAt(2).findViewById(R.id.tvDelete).performClick();
        // new char[1001] is 1001 '\0' characters; replacing them gives a comment of exactly 1001
        // 'x' characters.
        fill("Sara", "sara@example.com", "0501234567", new String(new char[1001]).replace('\0', 'x'));
        submit.performClick();
        AppDriver.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(submit.isEnabled());
        // This failure shows the general failure message, not a path.
        assertSnack(activity.getString(R.string.submitFailure_msg));

        // The third attempt sends the two remaining photos, b in slot 0 and c in slot 1.
        fill("Sara", "sara@example.com", "0501234567", "Wrong code");
        screen.findViewById(R.id.ivSubmit).performClick();
        // The progress dialog is read before idling, while the submission is still running and
        // shows its first message.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.submitting_txt), shadowOf(progress).getMessage().toString());
        AppDriver.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // On success the Contact us fragment leaves the container and the Info tab's row is
        // enabled again.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(activity.findViewById(R.id.trContactUs).isEnabled());

        // The stored record is found by the name entered in the form.
        QueryParameters query = new QueryParameters();
        query.setWhere("NAME = 'Sara'");
        Graphic feedback = (Graphic) new QueryTask(FEEDBACK + "/0", null).execute(query).iterator().next();
        assertEquals("sara@example.com", feedback.getAttributeValue("EMAIL"));
        assertEquals("0501234567", feedback.getAttributeValue("MOBILE"));
        assertEquals("Wrong code", feedback.getAttributeValue("COMMENTS"));
        Point at = (Point) feedback.getGeometry();
        // The record's point is compared with the test fix AppDriver.LON/LAT projected to spatial
        // reference 102100, allowing 1 unit on each axis.
        Point fix = GeometryEngine.project(AppDriver.LON, AppDriver.LAT, SpatialReference.create(102100));
        assertEquals(fix.getX(), at.getX(), 1);
        assertEquals(fix.getY(), at.getY(), 1);
        Map<String, byte[]> photos = HostedService.forUrl(FEEDBACK).getAttachments(feedback.getId());
        // Copying keySet into a list makes the check depend on the map's order: the attachments
        // are named 1.jpeg and 2.jpeg in slot order.
        assertEquals(Arrays.asList("1.jpeg", "2.jpeg"), new ArrayList<>(photos.keySet()));
        // b, now in slot 0, became 1.jpeg and c became 2.jpeg.
        assertArrayEquals(b, photos.get("1.jpeg"));
        assertArrayEquals(c, photos.get("2.jpeg"));
    }

    @Test
    public void validationMarksFieldsAndNamesTheFirst() throws Exception {
        open();
        View submit = screen.findViewById(R.id.ivSubmit);
        String required = activity.getString(R.string.field_required_error);
        String invalid = activity.getString(R.string.invalidEmail_error);

        // An empty form marks all four fields as required, but the snack names only the first
        // missing one, the name.
        submit.performClick();
        assertErrors(required, required, required, required);
        assertSnack(activity.getString(R.string.noName_msg));
        // A failed validation leaves submit usable.
        assertTrue(submit.isEnabled());

        // Name first, then email (missing, then invalid), then mobile, then comment.
        fill("Sara", "", "", "");
        // Each fill corrects one more field: its error clears and the snack moves on to the next
        // field.
        submit.performClick();
        assertErrors(null, required, required, required);
        assertSnack(activity.getString(R.string.noEmail_msg));
        // An email that is present but malformed swaps the required error for the invalid one, and
        // the snack repeats that text.
        fill("Sara", "sara@", "", "");
        submit.performClick();
        assertErrors(null, invalid, required, required);
        assertSnack(invalid);
        fill("Sara", "sara@example.com", "", "");
        submit.performClick();
        assertErrors(null, null, required, required);
        assertSnack(activity.getString(R.string.noMob_msg));
        fill("Sara", "sara@example.com", "0501234567", "");
        submit.performClick();
        assertErrors(null, null, null, required);
        assertSnack(activity.getString(R.string.noCmnt_msg));

        // Valid, but no network; then the network but no location services.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The form is valid but has no active network; the earlier network is kept so it can be
        // restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fill("Sara", "sara@example.com", "0501234567", "Hello");
        submit.performClick();
        assertErrors(null, null, null, null);
        assertSnack(activity.getString(R.string.noConnection_msg));
        assertTrue(submit.isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the app shows a dialog instead of a snack.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        submit.performClick();
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.locationServicesOff_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(submit.isEnabled());
        // The same screen view stays in the container, so nothing was submitted or closed.
        assertSame(screen, activity.getSupportFragmentManager().findFragmentById(R.id.container).getView());
    }

    /** The screen made again (as after a rotation) while the camera is open, then while sending. */
    @Test
    public void screenMadeAgainMidwayKeepsWorking() throws Exception {
        open();
        // With recreate set to true, the activity is rebuilt between the camera writing its file
        // and the result arriving; the restored screen must still fill slot 0.
        addFromCamera(new byte[]{4}, true);
        View slot = ((LinearLayout) screen.findViewById(R.id.photosLL)).getChildAt(0);
        // The slot's tag points at a file holding the camera's bytes, so the output file chosen
        // before the recreation was kept.
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(new File((String) slot.getTag()).toPath()));

        fill("Huda", "huda@example.com", "0501234567", "Turned");
        screen.findViewById(R.id.ivSubmit).performClick();
        String uploading = activity.getString(R.string.submittingAttach_txt);
        // The main looper runs one task at a time until the progress message turns into the
        // attachment text, so the recreation lands during the upload.
        while (!uploading.equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString())) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        recreate();
        AppDriver.idle();
        // After the recreation and idling, the new screen's submit button is enabled again.
        assertTrue(screen.findViewById(R.id.ivSubmit).isEnabled());
    }

    private void open() throws Exception {
        // Storage permission and the external storage root are set up before the activity starts,
        // because the camera's output file is created under that root.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public directories lie in external storage (the file provider's root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Robolectric keeps statics: the file provider forgets an earlier test's storage root.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The route is the map start, then the Info tab, then the Contact us row; screen is the
        // view of the fragment in the container.
        activity = AppDriver.startWithMap();
        activity.findViewById(R.id.btnTabBarSettings).performClick();
        AppDriver.idle();
        activity.findViewById(R.id.trContactUs).performClick();
        AppDriver.idle();
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * All four fields are set on every call, so an empty string clears earlier input.
     */
    private void fill(String name, String email, String mobile, String comment) {
        ((EditText) screen.findViewById(R.id.etName)).setText(name);
        ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.etPhone)).setText(mobile);
        ((EditText) screen.findViewById(R.id.etComment)).setText(comment);
    }

    /**
     * A null expected value means the field shows no error; each error CharSequence is turned into
     * a String before it is compared.
     */
    private void assertErrors(String name, String email, String mobile, String comment) {
        int[] ids = {R.id.etName, R.id.etEmail, R.id.etPhone, R.id.etComment};
        String[] expected = {name, email, mobile, comment};
        for (int i = 0; i < ids.length; i++) {
            CharSequence error = ((EditText) screen.findViewById(ids[i])).getError();
            assertEquals(expected[i], error == null ? null : error.toString());
        }
    }

    /** The one snack on screen, once the earlier one has gone. */
    private void assertSnack(String message) {
        // The main looper clock moves 500 ms ahead so that an earlier snack can finish leaving;
        // exactly one visible snack text must then remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> shown = new ArrayList<>();
        collectSnacks(activity.getWindow().getDecorView(), shown);
        assertEquals(Collections.singletonList(message), shown);
    }

    /**
     * Walks the view tree depth first and collects the text of each snackbar_text view whose
     * isShown() is true, which requires every ancestor to be visible too.
     */
    private static void collectSnacks(View view, List<String> shown) {
        if (view.getId() == R.id.snackbar_text && view.isShown()) {
            shown.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSnacks(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /**
     * Clicks the add button and returns the newest dialog, the photo chooser.
     */
    private Dialog choosePhoto() {
        screen.findViewById(R.id.ivTakePic).performClick();
        AppDriver.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Null content: the picked file does not exist. */
    private void addFromGallery(byte[] content) throws Exception {
        choosePhoto().findViewById(R.id.gallery_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A temporary file in the cache directory; with null content it is deleted, so the
        // returned Uri names a path that no longer exists.
        File photo = File.createTempFile("photo", ".jpg", activity.getCacheDir());
        if (content != null) {
            Files.write(photo.toPath(), content);
        } else {
            photo.delete();
        }
        // Delivers RESULT_OK to the pick request with the file's Uri as the result data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppDriver.idle();
    }

    /**
     * The camera writes its photo to the file the app handed it (EXTRA_OUTPUT); meanwhile the app's
     * screen may be made again (recreated, as after a rotation).
     */
    private void addFromCamera(byte[] content, boolean recreate) throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE so that the capture intent resolves in
        // the package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        choosePhoto().findViewById(R.id.camera_button).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the last path segment of the app's output Uri is used; the file is written under
        // DCIM/transad/transad in the public directory, which open() placed inside external
        // storage.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/transad/transad"),
                output.getLastPathSegment());
        Files.write(photo.toPath(), content);
        if (recreate) {
            recreate();
        }
        // The result carries no data, so the app must find the photo through the output file it
        // chose.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        AppDriver.idle();
    }

    /** The activity is made again, as after a rotation; the Contact us screen is restored. */
    private void recreate() {
        // The Robolectric shadow keeps the ActivityController in its field "controller";
        // recreate() returns the new instance, and the screen is looked up again from it.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        activity = (MainActivity) controller.recreate().get();
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }
}

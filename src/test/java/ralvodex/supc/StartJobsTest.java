/*
 * Robolectric tests of app start-up: when the splash video completes, it starts MainActivity,
 * which requests fine location and leaves its base container empty until the request is answered.
 * A denial with a rationale shows a dialog whose positive button asks again. A grant delivered
 * through onRequestPermissionsResult puts EsriMapFragment in the base container. A denial followed
 * by the dialog's negative button finishes the activity. The first-run test checks that help fills
 * the full-screen container and that the map is set up only once help's toolbar navigation is
 * pressed, with no help after a later connect.
 */
package ralvodex.supc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.VideoView;

import com.postalcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ralvodex.supc.activity.MainActivity;
import ralvodex.supc.activity.SplashActivity;
import ralvodex.supc.fragments.EsriMapFragment;
import ralvodex.supc.fragments.HelpFragment;
import ralvodex.supc.utils.MapUtils;

/**
 * Jobs 1-3: the start with location denied then granted, and the first-run help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void deniedLocationAsksAgainAndGrantLoadsMap() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intro video opens from its path, as the player opens it.
        String video = shadowOf((VideoView) splash.findViewById(R.id.videoView)).getVideoPath();
        // Opening the video path through the content resolver checks that the clip the player
        // would load can be read.
        splash.getContentResolver().openInputStream(Uri.parse(video)).close();
        // Firing the completion listener directly is what moves on from the splash screen. The
        // intent it started is reused to build MainActivity.
        shadowOf((VideoView) splash.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The map fragment stays absent while the permission request is pending.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.baseContainer));

        // Setting the rationale flag makes the denial lead to the explanatory dialog. Its positive
        // button issues a new request, which is read again below.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(location[0], true);
        activity.onRequestPermissionsResult(request.requestCode, location, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please grant access to Current Location to use this application.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Close Application", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // The grant is recorded in the shadow application before the callback, so any permission
        // check inside the callback passes. The map fragment must then fill the base container.
        shadowOf(AppDriver.app()).grantPermissions(location);
        activity.onRequestPermissionsResult(request.requestCode, location, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.baseContainer) instanceof EsriMapFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeApplicationFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The result callback is given request code 1 directly, without reading a request first.
        // Pressing the Close Application button must finish the activity.
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunOpensHelpOnceAndItsBackSetsUpMap() {
        MainActivity activity = AppDriver.startFromSplash().get();
        AppDriver.connect();
        // After start-up and connect, help fills the full-screen container and the map is not yet
        // initialised.
        HelpFragment help = (HelpFragment) activity.getSupportFragmentManager().findFragmentById(MainActivity.FULL_SCREEN_CONTAINER);
        assertTrue(help != null);
        assertFalse(MapUtils.isMapInitialized());

        Toolbar toolbar = (Toolbar) help.getView().findViewById(R.id.toolbar);
        // Pressing the toolbar navigation on help initialises the map and empties the full-screen
        // container.
        AppDriver.clickNavigation(toolbar);
        AppDriver.idle();
        assertTrue(MapUtils.isMapInitialized());
        assertNull(activity.getSupportFragmentManager().findFragmentById(MainActivity.FULL_SCREEN_CONTAINER));

        // A second connect must not reopen help.
        AppDriver.connect();
        assertNull(activity.getSupportFragmentManager().findFragmentById(MainActivity.FULL_SCREEN_CONTAINER));
    }
}

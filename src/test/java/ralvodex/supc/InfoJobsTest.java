/*
 * Exercises the Info tab of MainActivity: the language radio buttons with their confirm dialog,
 * Rate, the Help, About us and Contact us rows, and the About us screen's phone number and social
 * buttons. restartInArabic follows the restart that a language change triggers: the current
 * activity finishes, the splash screen starts, its video completes, and a new MainActivity is
 * built from the splash's intent, after which AppDriver.connect and fix run with the test
 * position. Started intents are read from the Robolectric shadow, so each check clicks first and
 * then takes the next started intent.
 */
package ralvodex.supc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.postalcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ralvodex.supc.activity.MainActivity;
import ralvodex.supc.activity.SplashActivity;

/**
 * Jobs 17 and 18: the Info tab (language, Rate, Help, About us, Contact us) and the About us
 * screen (text, phone number per language, social buttons).
 */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @Test
    public void languageChoiceAsksThenRestartsInArabic() throws Exception {
        MainActivity activity = AppDriver.startWithMap();
        activity.findViewById(R.id.btnTabBarSettings).performClick();
        AppDriver.idle();
        RadioButton english = (RadioButton) activity.findViewById(R.id.rbEnglish);
        assertTrue(english.isChecked());

        // No: the English choice comes back and nothing restarts.
        AlertDialog dialog = chooseArabic(activity);
        assertEquals(activity.getString(R.string.chanegLang_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No puts the radio back on English and starts no activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(english.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivity());

        MainActivity arabic = restartInArabic(activity);
        // The rebuilt activity uses the Arabic resources and a right-to-left layout.
        assertEquals("المفضلة", ((TextView) arabic.findViewById(R.id.btnTabBarFav)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());

        // A search lists the POI under its Arabic name and area.
        arabic.findViewById(R.id.rlQuickSearch).performClick();
        AppDriver.idle();
        ((SearchView) arabic.findViewById(R.id.svsearch)).setQuery("فندق", false);
        RecyclerView results = (RecyclerView) arabic.findViewById(R.id.results_list);
        // Results arrive asynchronously; the wait ends once the adapter is set and at least one
        // row exists.
        AppDriver.await(() -> results.getAdapter() != null && results.getChildCount() > 0);
        View row = results.getChildAt(0);
        // The row's second and third lines hold the POI's Arabic name and area.
        assertEquals("فندق إطلالة البحيرة", ((TextView) row.findViewById(R.id.row_two_text)).getText().toString());
        assertEquals("المجاز", ((TextView) row.findViewById(R.id.row_three_text)).getText().toString());
    }

    @Test
    public void rateAndChildScreens() {
        MainActivity activity = AppDriver.startWithMap();
        activity.findViewById(R.id.btnTabBarSettings).performClick();
        AppDriver.idle();

        // Rate: the store's web page without a store app, the market link with one.
        activity.findViewById(R.id.trRate).performClick();
        // With nothing resolving the market Uri, the click opens the store's web page for the
        // package.
        assertEquals("https://play.google.com/store/apps/details?id=com.postalcode",
                shadowOf(activity).getNextStartedActivity().getDataString());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.postalcode"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        // Once an activity resolves the market Uri, the same click starts that Uri instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        activity.findViewById(R.id.trRate).performClick();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Help, About us and Contact us open over the tabs; their back enables the rows again.
        int[] rows = {R.id.trHelp, R.id.trAbutUs, R.id.trContactUs};
        int[] titles = {R.string.helpScreen_txt, R.string.aboutUsScreen_txt, R.string.contactUsScreen_txt};
        // Each row is disabled while its screen is open; the toolbar's navigation removes the
        // fragment and enables the row again.
        for (int i = 0; i < rows.length; i++) {
            View row = activity.findViewById(rows[i]);
            row.performClick();
            AppDriver.idle();
            assertFalse(row.isEnabled());
            View screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
            assertEquals(activity.getString(titles[i]),
                    ((TextView) screen.findViewById(R.id.tvScreenTitle)).getText().toString());
            AppDriver.clickNavigation((Toolbar) screen.findViewById(R.id.toolbar));
            AppDriver.idle();
            assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
            assertTrue(row.isEnabled());
        }
    }

    @Test
    public void aboutUsTextPhoneAndSocialButtons() {
        MainActivity activity = AppDriver.startWithMap();
        View screen = openAboutUs(activity);
        // The About us text is the HTML resource rendered to plain text.
        assertEquals(Html.fromHtml(activity.getString(R.string.aboutus_txt)).toString(),
                ((TextView) screen.findViewById(R.id.tvAboutUs)).getText().toString());
        assertDials(activity, screen, "+15555550100");

        // Without the apps, each button opens its page in the browser; with Facebook's app, the app.
        int[] buttons = {R.id.ivFB, R.id.ivT, R.id.ivIn, R.id.ivInsta};
        String[] pages = {"https://www.facebook.com/ExamplePage", "https://twitter.com/examplepage",
                "https://www.linkedin.com/company/1234567", "https://www.instagram.com/examplepage/"};
        // Each button starts ACTION_VIEW on its web page.
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // After the app's package is installed, the button opens a page Uri aimed at that package.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        screen.findViewById(R.id.ivFB).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("fb://page/ExamplePage", intent.getDataString());
        assertEquals("com.facebook.katana", intent.getPackage());

        AppDriver.clickNavigation((Toolbar) screen.findViewById(R.id.toolbar));
        AppDriver.idle();
        MainActivity arabic = restartInArabic(activity);
        // After the restart in Arabic the same number is shown with 00 in place of the leading +:
        // "+15555550100" becomes "0015555550100".
        assertDials(arabic, openAboutUs(arabic), "0015555550100");
    }

    private static AlertDialog chooseArabic(MainActivity activity) {
        activity.findViewById(R.id.rbArabic).performClick();
        AppDriver.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Info tab, Arabic, Yes: the app restarts from the splash; the new main screen is returned. */
    private static MainActivity restartInArabic(MainActivity activity) {
        activity.findViewById(R.id.btnTabBarSettings).performClick();
        AppDriver.idle();
        chooseArabic(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Yes finishes the current activity and starts SplashActivity.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The splash is built from the restart intent, and its video completion listener is called
        // with null to move on.
        shadowOf((VideoView) splash.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        AppDriver.connect();
        AppDriver.fix(AppDriver.LAT, AppDriver.LON);
        return main;
    }

    private static View openAboutUs(MainActivity activity) {
        activity.findViewById(R.id.btnTabBarSettings).performClick();
        AppDriver.idle();
        activity.findViewById(R.id.trAbutUs).performClick();
        AppDriver.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * The phone text must equal the number, and a tap starts ACTION_DIAL with a tel Uri made of
     * exactly that text.
     */
    private static void assertDials(MainActivity activity, View screen, String number) {
        TextView phone = (TextView) screen.findViewById(R.id.phone_value_text);
        assertEquals(number, phone.getText().toString());
        phone.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.fromParts("tel", number, null), dial.getData());
    }
}

/*
 * Device helpers that share one static context, set by setContext. Methods that take an Activity
 * or a View use that argument instead of the shared context. Each link helper hands openPage an
 * app-specific URI and a web URL. openPage checks with PackageManager whether the app's package is
 * installed; if it is, the intent is sent only to that package, and if not, the web URL opens
 * instead.
 */
package ralvodex.supc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen, keyboard and outside-link helpers. setContext must be called before dp2px,
 * getScreenWidth and openAppInStore.
 */
public class DeviceUtils {

    /**
     * Kept for the life of the process. dp2px, getScreenWidth and openAppInStore throw
     * NullPointerException until it is set.
     */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int dp2px(int dp) {
        // Converts dp to pixels by scaling with the screen density and rounding to the nearest
        // pixel. For example, 16 dp at density 2.0 gives 32 px, and 5 dp at density 1.5 gives 7.5,
        // which rounds to 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        // Returns the width in raw pixels, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideKeyboard(View view) {
        // Uses the view's own context and window token, so it works without setContext.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(String email) {
        // matches() requires the whole string to be an address, not just a part of it. A null
        // argument throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens this app's page in the store app, or on the store's web site when no app takes the
     * market link.
     */
    public static void openAppInStore() {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // A null result means no installed app handles the market scheme, so the https page is
        // used instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        context.startActivity(intent);
    }

    public static void openFacebookPageIntent(Activity activity, String url, String id) {
        openPage(activity, "com.facebook.katana", "fb://page/" + id, url);
    }

    public static void openLinkedinPageIntent(Activity activity, String url, String id) {
        openPage(activity, "com.linkedin.android", "linkedin://" + id, url);
    }

    /**
     * The Twitter id is itself a page address, which the Twitter app opens.
     */
    public static void openTwitterPageIntent(Activity activity, String url, String id) {
        // The id is used as the app URI itself.
        openPage(activity, "com.twitter.android", id, url);
    }

    public static void openInstagramPageIntent(Activity activity, String url) {
        // The same url serves both the app and the browser.
        openPage(activity, "com.instagram.android", url, url);
    }

    /**
     * appUri goes to the given app when it is installed; otherwise url opens in the browser.
     */
    private static void openPage(Activity activity, String appPackage, String appUri, String url) {
        Intent intent;
        // Only checks that the package exists; it does not check that the app can handle appUri.
        if (isPackageInstalled(activity, appPackage)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
            // Setting the package sends the intent straight to that app, with no chooser.
            intent.setPackage(appPackage);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        activity.startActivity(intent);
    }

    private static boolean isPackageInstalled(Context ctx, String packageName) {
        try {
            // Flags of 0 ask for no extra details; the call is used only to see whether the
            // package is found.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Loads the app's Avenir font variants from the fonts folder of the assets, using a context stored
 * by setContext. setContext must be called before any getter. Every getter creates a new Typeface
 * from its asset file on each call, with no caching, so callers that apply a font repeatedly pay
 * the load each time.
 */
package ralvodex.supc.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceUtils {

    /**
     * Stays null until setContext runs, and every getter dereferences it.
     */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Typeface getAvenirLTStdBlack() {
        // A missing asset file makes createFromAsset throw at runtime rather than return a
        // fallback font.
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Black.otf"));
    }

    public static Typeface getAvenirLTStdBlackOblique() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-BlackOblique.otf"));
    }

    public static Typeface getAvenirLTStdBook() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Book.otf"));
    }

    public static Typeface getAvenirLTStdBookOblique() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-BookOblique.otf"));
    }

    public static Typeface getAvenirLTStdHeavy() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Heavy.otf"));
    }

    public static Typeface getAvenirLTStdHeavyOblique() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-HeavyOblique.otf"));
    }

    public static Typeface getAvenirLTStdLight() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Light.otf"));
    }

    public static Typeface getAvenirLTStdLightOblique() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-LightOblique.otf"));
    }

    public static Typeface getAvenirLTStdMedium() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Medium.otf"));
    }

    public static Typeface getAvenirLTStdMediumOblique() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-MediumOblique.otf"));
    }

    public static Typeface getAvenirLTStdOblique() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Oblique.otf"));
    }

    public static Typeface getAvenirLTStdRoman() {
        return (Typeface.createFromAsset(context.getAssets(), "fonts/AvenirLTStd-Roman.otf"));
    }
}

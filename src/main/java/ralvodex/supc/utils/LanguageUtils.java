/*
 * Saves the app language as a code under key "language" in the private "settings" preferences,
 * defaulting to "en", and applies it. setLanguage changes the default Locale and the activity's
 * resource configuration, then writes the preference. That write fires the listener registered
 * through setLanguageChangeListener. isArabic, getLanguageLabelForControl and Place.getName read
 * the preference each time. All preference access goes through ContextManager's context, so that
 * context must be set before any method here runs.
 */
package ralvodex.supc.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.postalcode.R;

import java.util.Locale;

import ralvodex.supc.activity.SplashActivity;
import ralvodex.supc.managers.ContextManager;

public class LanguageUtils {
    public static final String ENGLISH = "en";
    public static final String LANGUAGE = "language";
    // Preferences hold their listeners weakly, so the one set is kept here.
    private static SharedPreferences.OnSharedPreferenceChangeListener languageChangeListener;

    public static void setLanguage(AppCompatActivity activity, String localeLanguage) {

        // The code is used as given, for example "ar". The Configuration is copied so the
        // activity's current configuration object is not changed in place.
        Locale defaultLanguage = new Locale(localeLanguage);
        Locale.setDefault(defaultLanguage);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.locale = defaultLanguage;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());

        // The write comes after the resources are updated. apply() writes to disk in the
        // background, but the new value is visible to later reads straight away.
        saveLanguageToPrefs(localeLanguage);
    }

    public static boolean isDefaultLangSameAppLang(){
        // Compares the saved code with the default Locale's language. For example, a saved "ar"
        // with a default of "en" gives false. setLanguage sets both, so right after it this is
        // true.
        return getLanguageFromPrefs().equals(Locale.getDefault().getLanguage());
    }

    public static void restartActivity(AppCompatActivity activity) {
        SharedPreferenceUtils.getAppSharedPreferences().edit().putBoolean("map_status", false).apply();
        final Intent intent = new Intent(activity, SplashActivity.class);
        // The activity is finished before the splash activity is started. The activity object is
        // still a valid context for startActivity after finish.
        activity.finish();
        activity.startActivity(intent);
    }

    public static boolean isArabic() {
        // Only the exact code "ar" counts. Any other value, including the default "en", is treated
        // as not Arabic.
        return getLanguageFromPrefs().equals("ar");
    }

    /**
     * Persist new language value
     *
     * @param localeLanguage New desired locale
     */
    private static void saveLanguageToPrefs(String localeLanguage) {
        ContextManager.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(LANGUAGE, localeLanguage).apply();
    }

    /**
     * Gets the text of Change Language button given the selected language.
     *
     * @param activity Application context
     * @return Text of button
     */
    public static String getLanguageLabelForControl(Context activity) {
        String labelOfActionButton = "";
        if (isArabic()) {
            labelOfActionButton = activity.getResources().getString(R.string.changeLangAr_txt);
        } else {
            labelOfActionButton = activity.getResources().getString(R.string.changeLangEn_txt);
        }
        return labelOfActionButton;
    }

    public static void setLanguageChangeListener(final LanguageInterface languageInterface) {
        final SharedPreferences sp = ContextManager.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Each call replaces the listener held here. A previous listener is no longer referenced
        // from this class, and because the preferences hold listeners weakly, it may stop
        // receiving callbacks.
        languageChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals(LANGUAGE)) {
                    // Reports the value read again from the preferences, not the value from the
                    // event.
                    languageInterface.onLanguageChanged(getLanguageFromPrefs());
                }
            }
        };
        sp.registerOnSharedPreferenceChangeListener(languageChangeListener);
    }

    public static String getLanguageFromPrefs() {
        return ContextManager.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getString(LANGUAGE, ENGLISH);
    }

    public static void setDeviceLanguage(AppCompatActivity activity) {
        // Applies the saved language again, which also writes the same value back to the
        // preferences.
        setLanguage(activity, getLanguageFromPrefs());
    }


    public static void setRTLSupportIfRequired(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // View.setLayoutDirection needs API 17. LAYOUT_DIRECTION_LOCALE makes the layout
            // direction follow the locale, so Arabic is laid out right to left. On older versions
            // nothing changes.
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        }

    }

    public interface LanguageInterface {
        void onLanguageChanged(String currentLang);
    }
}

/*
 * Opens the two private preference files named by CONFIG_FILE and USER_DATA through the context
 * held by ContextManager, which must already hold one. The other constants are keys;
 * MapUtils.isMapInitialized reads MAP_STATUS.
 */
package ralvodex.supc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ralvodex.supc.managers.ContextManager;

public class SharedPreferenceUtils {
    public static final String CONFIG_FILE = "AppFile";
    public static final String USER_DATA = "user";
    public static final String USER_LOCAL_PLACES = "user_local_places";
    public static final String MAP_STATUS = "map_status";
    public static final String SHOULD_OPEN_HELP = "should_open_help";

    public static SharedPreferences getAppSharedPreferences() {
        return ContextManager.getInstance().getContext().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserSharedPreferences() {
        return ContextManager.getInstance().getContext().getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
    }

}

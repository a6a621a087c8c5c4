/*
 * Verbose logging that is switched on or off by the package-private flag shouldLog, plus a helper
 * that logs a message and throws when a fragment is created without its newInstance method.
 */
package ralvodex.supc.utils;

import android.support.v4.app.Fragment;
import android.util.Log;

public class LogUtils {

    static boolean shouldLog = true;

    public static void log(String message) {
        if (shouldLog) Log.v("General Log", message);
    }

    public static void log(String logTag, String message) {
        if (shouldLog) Log.v(logTag, message);
    }


    /**
     * Always throws a RuntimeException naming the fragment's class. shouldLog decides only whether
     * the message is also logged.
     */
    public static void invalidConstructorError(Fragment fragment) {
        String errorMessage = "Please use the newInstance method of " + fragment.getClass().getName() + " to initialize the fragment";
        if (shouldLog) Log.e("Error", errorMessage);
        throw new RuntimeException(errorMessage);
    }
}

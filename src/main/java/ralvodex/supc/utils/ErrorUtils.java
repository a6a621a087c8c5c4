/*
 * All three methods have empty bodies, so calling them does nothing and throws nothing.
 */
package ralvodex.supc.utils;

import android.app.Activity;

public class ErrorUtils {
    public static void catchException(Exception e) {
    }

    public static void throwsError(Throwable t) {
    }

    public static void initializeErrorReporting(Activity context) {
    }
}

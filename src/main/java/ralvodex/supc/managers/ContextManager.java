/*
 * Keeps one Context in a lazily created instance; init must store it before any getContext call,
 * which otherwise throws. A later init call replaces it.
 */
package ralvodex.supc.managers;

import android.content.Context;

public class ContextManager {

    private static ContextManager instance;

    private Context mContext;

    public static ContextManager getInstance() {
        if (instance == null) {
            instance = new ContextManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        if (mContext == null) {
            throw new IllegalStateException("Application context instance,does not exist, please make sure to use BaseApplication class in manifest, eg: android:name=\".base.BaseApplication\"");
        }
        return mContext;
    }

}

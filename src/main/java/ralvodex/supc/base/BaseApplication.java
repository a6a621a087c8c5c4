package ralvodex.supc.base;

import android.app.Application;

import ralvodex.supc.managers.ContextManager;

/**
 * Named in the manifest, so the application context is in ContextManager before any screen starts.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextManager.getInstance().init(getApplicationContext());
    }
}

/*
 * Gives every subclass activity the same start-up: right after super.onCreate it initializes error
 * reporting, applies the device language, then enables right-to-left layout where required.
 */
package ralvodex.supc.base;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ralvodex.supc.utils.ErrorUtils;
import ralvodex.supc.utils.LanguageUtils;

public abstract class BaseActivity extends AppCompatActivity {
    
    /**
     * Permissions for subclasses to check; it holds fine location only.
     */
    protected String[] requiredPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorUtils.initializeErrorReporting(this);
        LanguageUtils.setDeviceLanguage(this);
        LanguageUtils.setRTLSupportIfRequired(this);
    }
}

/*
 * Checks whether any location provider is on and builds the prompt that asks the user to turn
 * location on. The route test shows the pairing: when both providers are off, the route button
 * shows this dialog with its message instead of a route. Neither method keeps any state.
 */
package ralvodex.supc.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.postalcode.R;

public class LocationUtils {

    /**
     * True when either the GPS or the network provider is enabled.
     */
    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Short-circuits, so the network provider is not queried when GPS is on. Any other
        // provider is not consulted.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Builds, without showing, a dialog asking to turn location services on; OK opens the location
     * settings.
     */
    public static AlertDialog buildAlertDialog(final AppCompatActivity activity) {
        // activity is final so the anonymous listener can use it. The null Cancel listener only
        // closes the dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.locationServicesOff_msg)
                .setPositiveButton(R.string.ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system settings screen. Nothing here checks the location state
                        // again afterwards, so the caller has to do that itself.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel_txt, null)
                .create();
    }
}

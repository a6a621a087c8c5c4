/*
 * Tracks the device position as a Place. setCurrentLocation turns a location fix into a map point
 * and saves its coordinates to app preferences. getCurrentLocation rebuilds the Place from those
 * saved coordinates, so readers see only fixes that were saved.
 */
package ralvodex.supc.managers;

import android.content.SharedPreferences;
import android.location.Location;

import com.esri.core.geometry.Point;
import com.postalcode.R;

import ralvodex.supc.models.Place;
import ralvodex.supc.utils.LogUtils;
import ralvodex.supc.utils.MapUtils;
import ralvodex.supc.utils.SharedPreferenceUtils;

public class LocationManager {

    private static LocationManager instance;
    private Place currentLocation;
    /**
     * Starts above THRESHOLD so the first fix is taken. After each update it is reset to 0 and
     * then incremented, so calls 1, 12, 23 and so on update.
     */
    int count = 11;

    private static final int THRESHOLD = 10;

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public Place getCurrentLocation() {

        SharedPreferences sharedPreferences = SharedPreferenceUtils.getAppSharedPreferences();

        // Falls back to fixed coordinates when nothing is saved; x holds longitude and y latitude,
        // as saveCurrentLocation writes them.
        double x = sharedPreferences.getFloat("x", 58.40039F);
        double y = sharedPreferences.getFloat("y", 23.582546F);

        currentLocation = MapUtils.getMapPointAsPlace(new Point(x, y), getLocationName());

        return currentLocation;
    }


    public void setCurrentLocation(Location location) {

        // only update after every THRESHOLD calls
        if (count > THRESHOLD){

            currentLocation = MapUtils.getMapPointAsPlace(new Point(location.getLongitude(), location.getLatitude()), getLocationName());

            saveCurrentLocation();
            count = 0;

            LogUtils.log("Location was updated");

        }

        count ++;
    }

    private String getLocationName() {
        return ContextManager.getInstance().getContext().getString(R.string.currentLocation_txt);
    }

    public void saveCurrentLocation() {
        if (currentLocation != null) {
            SharedPreferences.Editor editor = SharedPreferenceUtils.getAppSharedPreferences().edit();
            // Stored as float, so coordinates lose double precision between save and read.
            editor.putFloat("x", (float) currentLocation.getX());
            editor.putFloat("y", (float) currentLocation.getY());
            editor.apply();
        }
    }
}

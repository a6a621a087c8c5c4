package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: follows the device's GPS fixes through
 * android.location.LocationManager and hands each on to the app's listener; it draws no symbol.
 */
public class LocationDisplayManager {

    /**
     * Only two modes exist here; ArcGIS also offers NAVIGATION and COMPASS.
     */
    public enum AutoPanMode {
        OFF, LOCATION
    }

    private final MapView mapView;
    private LocationListener locationListener;
    private AutoPanMode autoPanMode = AutoPanMode.OFF;
    private boolean started;
    private Location location;
    private Point point;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            location = fix;
            point = GeometryEngine.project(fix.getLongitude(), fix.getLatitude(), mapView.getSpatialReference());
            if (autoPanMode == AutoPanMode.LOCATION) {
                mapView.centerAt(point, true);
            }
            if (locationListener != null) {
                locationListener.onLocationChanged(fix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (locationListener != null) {
                locationListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (locationListener != null) {
                locationListener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (locationListener != null) {
                locationListener.onProviderDisabled(provider);
            }
        }
    };

    LocationDisplayManager(MapView mapView) {
        this.mapView = mapView;
    }

    public void setLocationListener(LocationListener listener) {
        locationListener = listener;
    }

    public void setAutoPanMode(AutoPanMode mode) {
        autoPanMode = mode;
    }

    public AutoPanMode getAutoPanMode() {
        return autoPanMode;
    }

    /**
     * Asks for GPS updates on the main looper; without the location permission it stays stopped.
     */
    public void start() {
        if (started) {
            return;
        }
        try {
            // Listens to the GPS provider alone, whereas ArcGIS also uses network fixes. A second
            // start() call does nothing while updates are running.
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, deviceListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            started = false;
        }
    }

    public void stop() {
        locationManager().removeUpdates(deviceListener);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The last fix, or null before the first.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * The last fix in the map's spatial reference, or null before the first.
     */
    public Point getPoint() {
        return point;
    }

    private LocationManager locationManager() {
        return (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}

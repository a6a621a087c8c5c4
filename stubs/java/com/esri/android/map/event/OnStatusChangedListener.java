package com.esri.android.map.event;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: told when a map or layer changes status; the
 * source is the MapView or the Layer.
 */
public interface OnStatusChangedListener {

    enum STATUS {
        INITIALIZED, INITIALIZATION_FAILED, LAYER_LOADED, LAYER_LOADING_FAILED
    }

    void onStatusChanged(Object source, STATUS status);
}

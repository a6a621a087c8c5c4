package com.esri.android.map.event;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: told of a single tap at screen pixels x, y.
 */
public interface OnSingleTapListener {

    void onSingleTap(float x, float y);
}

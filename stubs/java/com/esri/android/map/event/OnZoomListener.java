package com.esri.android.map.event;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: told of a zoom gesture about a screen point by a
 * factor.
 */
public interface OnZoomListener {

    void preAction(float pivotX, float pivotY, double factor);

    void postAction(float pivotX, float pivotY, double factor);
}

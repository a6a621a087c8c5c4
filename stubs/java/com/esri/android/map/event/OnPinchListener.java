package com.esri.android.map.event;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: told of a two-finger gesture (two screen points
 * and the scale factor).
 */
public interface OnPinchListener {

    void prePointersMove(float x1, float y1, float x2, float y2, double factor);

    void postPointersMove(float x1, float y1, float x2, float y2, double factor);

    void prePointersDown(float x1, float y1, float x2, float y2, double factor);

    void postPointersDown(float x1, float y1, float x2, float y2, double factor);

    void prePointersUp(float x1, float y1, float x2, float y2, double factor);

    void postPointersUp(float x1, float y1, float x2, float y2, double factor);
}

package com.esri.android.map.event;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: told of a one-finger drag, from (fromX, fromY) to
 * (toX, toY) in screen pixels.
 */
public interface OnPanListener {

    void prePointerMove(float fromX, float fromY, float toX, float toY);

    void postPointerMove(float fromX, float fromY, float toX, float toY);

    void prePointerUp(float fromX, float fromY, float toX, float toY);

    void postPointerUp(float fromX, float fromY, float toX, float toY);
}

package com.esri.core.geometry;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a line of one or more paths.
 */
public class Polyline extends MultiPath {

    @Override
    public Type getType() {
        return Type.POLYLINE;
    }
}

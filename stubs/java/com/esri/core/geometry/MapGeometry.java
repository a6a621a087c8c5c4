package com.esri.core.geometry;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a geometry paired with its spatial reference
 * (may be null), as read from JSON.
 */
public class MapGeometry {

    private final Geometry geometry;
    private final SpatialReference spatialReference;

    public MapGeometry(Geometry geometry, SpatialReference spatialReference) {
        this.geometry = geometry;
        this.spatialReference = spatialReference;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}

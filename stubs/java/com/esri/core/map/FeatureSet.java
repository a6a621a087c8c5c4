package com.esri.core.map;

import com.esri.core.geometry.SpatialReference;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: the graphics a layer query returns.
 */
public class FeatureSet {

    private Graphic[] graphics = new Graphic[0];
    private SpatialReference spatialReference;

    public FeatureSet() {
    }

    public FeatureSet(Graphic[] graphics, SpatialReference spatialReference) {
        this.graphics = graphics;
        this.spatialReference = spatialReference;
    }

    public Graphic[] getGraphics() {
        return graphics;
    }

    public void setGraphics(Graphic[] graphics) {
        this.graphics = graphics;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public void setSpatialReference(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }
}

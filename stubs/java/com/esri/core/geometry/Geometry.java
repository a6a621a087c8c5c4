package com.esri.core.geometry;

import java.io.Serializable;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: base of all geometries (planar, no spatial
 * reference of its own).
 */
public abstract class Geometry implements Serializable {

    public enum Type {
        POINT, POLYLINE, POLYGON, ENVELOPE
    }

    public abstract Type getType();

    public abstract boolean isEmpty();

    /**
     * Writes this geometry's bounding box into the given envelope.
     */
    public abstract void queryEnvelope(Envelope envelope);
}

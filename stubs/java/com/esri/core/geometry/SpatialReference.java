package com.esri.core.geometry;

import java.io.Serializable;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a spatial reference known by its WKID; only 4326
 * (WGS84 degrees) and 102100 (Web Mercator metres; 3857 is read as 102100) are projected.
 */
public class SpatialReference implements Serializable {

    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid == 3857 || wkid == 102113 ? 102100 : wkid);
    }

    public int getID() {
        return wkid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpatialReference && ((SpatialReference) o).wkid == wkid;
    }

    @Override
    public int hashCode() {
        return wkid;
    }

    @Override
    public String toString() {
        return "SpatialReference[" + wkid + "]";
    }
}
